/*
 * Callback interface with separate click and long-click handlers, each given an item ID.
 */
package com.valledor;

public interface ItemClickListener 
	{
	void onItemClick(int itemID);
	void onItemLongClick(int itemID);
	}
