/*
 * Immutable pairing of an ItemDescriptor with an int index, both set once in the constructor.
 */
package com.valledor;

public final class SheetIndex {
	public final com.dalrodex.jianrpg2.ItemDescriptor sheet;
	public final int index;

	public SheetIndex(com.dalrodex.jianrpg2.ItemDescriptor sheet, int index) {
		this.sheet = sheet;
		this.index = index;
	}
}
