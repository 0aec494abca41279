package com.valledor;

import java.util.ArrayList;

/**
 * Conteneur d'éléments GroupInfo
 */
public final class ItemList 
	{
	public final ArrayList<GroupInfo> items = new ArrayList<GroupInfo>();
	}
