/*
 * Gives each cell of a registered item a unique id on first request, from a counter that continues
 * where the store's last saved id left off. register indexes an item both by id and by name.
 * getSlotId, getIdByName and getIdByIcon look an item up and assign the id for the requested cell.
 * saveAll writes the counter and every assigned id back to the store. reset drops all registered
 * items and reloads the counter, so items must be registered again after it.
 */
package com.valledor;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dalrodex.jianrpg2.ItemDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribue des "id" aux items
 */
public final class SpriteIdRegistry
	{
	private final ButtonLabels store;
	private final SparseArray<ItemCache> byId = new SparseArray<ItemCache>(); // Caches d'items par ID
	private final HashMap<String,ItemCache> byName = new HashMap<String,ItemCache>(); // Caches d'items par nom
	/**
	 * The last id handed out; each new id is one more than it.
	 */
	private int nextId;
	
	private ItemCache findById(int id)
		{
		ItemCache item = byId.get(id);
		if (item == null)
			{
			// An unknown id is logged and gives null, which getOrAssignId turns into 0.
			DebugLog.debug(RecordStore.decodeText("") + id);
			return null;
			}
		return item;
		}
	
	private ItemCache findByName(String name)
		{
		if (!byName.containsKey(name))
			{
			DebugLog.debug(StringXor.xorDecode("") + name);
			return null;
			}
		return byName.get(name);
		}
	
	private int getOrAssignId(ItemCache item, int slotNum)
		{
		if (item == null) return 0;
		// SparseIntArray.get returns 0 for a cell that has no entry, so 0 also marks a cell that
		// has no id yet.
		int id = item.idMap.get(slotNum); // La map des ID
		if (id == 0)
			{
			// Pre-increment: with nextId at 41, the cell gets 42 and nextId stays at 42 for the
			// next caller.
			id = ++nextId;
			item.idMap.put(slotNum, id);
			}
		return id;
		}
	
	/**
	 * Initialisation
	 */
	public SpriteIdRegistry(ButtonLabels store)
		{
		this.store = store;
		// Calling reset clears the maps and loads the counter, so a new registry continues from
		// the store's last id.
		reset();
		}
	
	/**
	 * Ajoute les infos de l'item
	 */
	public void register(int id, String name, GridSize size, GridSize icon)
		{
		ItemDescriptor itemData = new ItemDescriptor(id, name, size, icon);
		ItemCache cache = new ItemCache(itemData);
		byId.put(id, cache);
		// Registering the same id or name a second time replaces the earlier cache, and the ids
		// that cache had assigned are lost with it.
		byName.put(name, cache);
		}
	
	public void saveAll()
		{
		store.setLastId(nextId);
		for (int i = 0; i < byId.size(); ++i)
			{
			ItemCache item = byId.valueAt(i);
			ItemDescriptor itemData = item.game;
			SparseIntArray map = item.idMap;
			for (int j = 0; j < map.size(); ++j)
				{
				// Each stored entry holds the id, the item's descriptor and the cell number.
				store.saveId(map.valueAt(j), itemData, map.keyAt(j));
				}
			}
		}
	
	public void reset()
		{
		byId.clear();
		byName.clear();
		nextId = store.getLastId();
		}
	
	/**
	 * Récupère l'ID unique d'un item à partir de sa position : s'il n'en a pas encore, il lui est assigné
	 * à la première demande
	 */
	public int getSlotId(int itemId, int slotNum)
		{
		ItemCache item = findById(itemId);
		return getOrAssignId(item, slotNum);
		}
	
	public int getIdByName(String name, int slotNum)
		{
		ItemCache item = findByName(name);
		return getOrAssignId(item, slotNum);
		}
	
	/**
	 * ID of an icon written "sheet:cell" in the data files
	 */
	public int getIdByIcon(String icon)
		{
		int sep = icon.lastIndexOf(':');
		// The text after the last colon is the cell, so "sheet:7" asks for cell 7 of "sheet". If
		// there is no colon, sep is -1 and substring throws; a cell that is not a number makes
		// parseInt throw.
		return getIdByName(icon.substring(0, sep), Integer.parseInt(icon.substring(sep + 1)));
		}
	
	/**
	 * Fait en sorte que chaque case des items dont le nom a le préfixe attendu possède déjà un ID.
	 */
	public void assignAllIds()
		{
		for (Map.Entry<String,ItemCache> entry : byName.entrySet())
			{
			// Only names that start with the text RecordStore.decodeText gives are filled in here;
			// other items get their ids when they are first requested.
			if (!entry.getKey().startsWith(RecordStore.decodeText("")))
				continue;
			ItemCache item = entry.getValue();
			GridSize size = item.game.gridSize;
			int total = size.width * size.height;
			for (int i = 0; i < total; ++i)
				getOrAssignId(item, i);
			}
		}
	}
