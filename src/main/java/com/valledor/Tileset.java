/*
 * A public-field record of a tileset's name, first id and source, all unset by default.
 */
package com.valledor;

public final class Tileset {
	public String name;
	public int firstId;
	public String source;
}
