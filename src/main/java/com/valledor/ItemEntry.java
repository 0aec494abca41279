/*
 * Mutable name and count pair, where the package-private constructor leaves count at zero.
 */
package com.valledor;

public final class ItemEntry {
	public String name;
	public int count;
	ItemEntry(String name) { this.name = name; }
	
}
