/*
 * Pairs an item descriptor with an int-to-int SparseIntArray that starts empty; nothing in this
 * class fills it.
 */
package com.valledor;

import android.util.SparseIntArray;

import com.dalrodex.jianrpg2.ItemDescriptor;

public final class ItemCache {

	public final ItemDescriptor game;

	public final SparseIntArray idMap = new SparseIntArray();

	public ItemCache(ItemDescriptor game)
	{
		this.game = game;
	}
}
