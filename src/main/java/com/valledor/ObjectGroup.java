/*
 * Holds map objects in one final list that starts empty and is filled in place.
 */
package com.valledor;

import java.util.ArrayList;

/**
 * Conteneur d'éléments MapObject
 */
public final class ObjectGroup 
	{
	public final ArrayList<MapObject> items = new ArrayList<MapObject>();
	}
