package com.valledor;

public final class ItemEntry {
	public String name;
	public int count;
	private ItemEntry() {}
	
}
