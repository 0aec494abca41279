/*
 * Maps string keys to items filled by an ItemLoader for a named pack. An unknown key logs a debug
 * line and returns null; parse and createItem do the same lookup. isGold matches "gold" exactly
 * and rejects null.
 */
package com.valledor;

import com.dalrodex.jianrpg2.ItemDescriptor;

import java.util.HashMap;

public final class ResourceRegistry {

    public final HashMap<String, Item> entries = new HashMap<>();

    public static boolean isGold(String id) {
        if (id == null) {
            return false;
        }
        return id.equals("gold");
    }

    public void writeTo(ItemLoader loader, String packName) {
        loader.load(packName, entries);
    }

    public void clear() {
        entries.clear();
    }

    public Item getEntry(String key) {
        if (!entries.containsKey(key)) {
            DebugLog.debug(ItemDescriptor.describe("") + key + XorDecoder2.decode(""));
            return null;
        }
        return entries.get(key);
    }

    public Item parse(String key) { return getEntry(key); }

    public Item createItem(String key) { return getEntry(key); }
}
