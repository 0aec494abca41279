/*
 * Keeps one bag's items as a list of BagEntry objects, loaded from the SQLCipher database or built
 * up by grant and add calls. Adding an item already in the bag raises that entry's count instead
 * of making a second entry, matching by the identity of the Item object. Each entry carries a key
 * that digest makes from the save's seed and the item's code; entries read back or copied get a
 * freshly computed key. Lookups by id, by largest count or by a set summary scan the list in
 * order.
 */
package com.valledor;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The items lying in one bag on the map (loot, a chest), one BagEntry entry per item with its count.
 */
public final class RecordStore {
    public final ArrayList<BagEntry> entries = new ArrayList<>();

    public RecordStore() {
    }

    /**
     * Reads back the entries that ZoneState.saveToDatabase wrote for the bag at (x, y) of the zone, in the
     * same column order: x, y, item id, xp, count, max, mp, atk, def, speed, luck.
     */
    public RecordStore(SQLiteDatabase db, GameContext context, int slot, String zone, int x, int y) {
        // x and y are bound as strings, because rawQuery takes only string arguments; zone, x and
        // y fill the parameters in that order.
        Cursor cursor = db.rawQuery(decodeText(""), new String[]{zone, String.valueOf(x), String.valueOf(y)});
        // Without a cursor the bag stays empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            Item item = context.itemFactory.createItem(cursor.getString(2));
            // Column 4 (count) is passed before column 3 (xp), then columns 5 to 8, two zeros,
            // then columns 9 and 10, and finally a zero, an empty text and a fresh key.
            entries.add(new BagEntry(item, context, cursor.getInt(4), cursor.getInt(3), cursor.getInt(5),
                    cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), 0, 0, cursor.getInt(9), cursor.getInt(10),
                    0, "", digest(context, item)));
        }
        cursor.close();
    }

    private static String digest(GameContext context, Item item) {
        // Inserting at 0 into an empty builder puts the seed first, followed by the decoded item
        // code, and the result is hashed.
        return AppFlags.hash(new StringBuilder().insert(0, context.save.database.seed).append(item.code.decodeValue()).toString());
    }

    private BagEntry find(Item item) {
        for (BagEntry entry : entries) {
            // Matching is by the same Item object, so two Item instances for one id stay separate
            // entries; entries without itemRef never match.
            if (entry.itemRef != null && entry.itemRef.item == item) {
                return entry;
            }
        }
        return null;
    }

    public void addEntry(GameContext context, ItemRef itemRef, int count, String key) {
        BagEntry entry = find(itemRef.item);
        if (entry != null) {
            // add returns a new count that is stored back; for an existing entry the key argument
            // is ignored.
            entry.count = entry.count.add(count);
        } else {
            entries.add(new BagEntry(context, itemRef, count, key));
        }
    }

    public void copyFrom(RecordStore other, GameContext context) {
        for (BagEntry entry : other.entries) {
            if (entry.itemRef != null) {
                // Entries without itemRef are skipped, and each copied entry gets a key recomputed
                // for this context instead of the source's key.
                addEntry(context, entry.itemRef, entry.count.getValue(), digest(context, entry.itemRef.item));
            }
        }
    }

    public void grantItem(Item item, int count, GameContext context, String label) {
        BagEntry entry = find(item);
        if (entry != null) {
            entry.count = entry.count.add(count);
        } else {
            // A new entry starts with all stats at zero and an empty text, and label goes in as
            // its last argument.
            entries.add(new BagEntry(item, context, count, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", label));
        }
    }

    public void grantItems(Item item, int count, GameContext context, String label) {
        grantItem(item, count, context, label);
    }

    public void grantItemRandom(Item item, int count, GameContext context, String label) {
        grantItem(item, count, context, label);
    }

    /** The count was already rolled by the rule for this time, so it is granted as it is. */
    public void grantItemScaled(Item item, int count, int time, GameContext context, String label) {
        grantItem(item, count, context, label);
    }

    /** How many of the item with the given id the bag holds (0 if none). */
    public int countOf(String id) {
        for (BagEntry entry : entries) {
            // A null id returns 0; only the first entry whose decoded key matches is counted.
            if (entry.itemRef != null && id != null && id.equals(entry.itemRef.key.decodeValue())) {
                return entry.count.getValue();
            }
        }
        return 0;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** The name of the entry with the largest count. */
    public String findLargeName() {
        BagEntry largest = null;
        for (BagEntry entry : entries) {
            // The strict comparison keeps the earliest entry on ties: counts 3, 7, 7 give the
            // first 7.
            if (largest == null || entry.count.getValue() > largest.count.getValue()) {
                largest = entry;
            }
        }
        // An empty bag gives null.
        return largest == null ? null : largest.label.decodeValue();
    }

    /** The name of the first entry that passed its key check (its summary is set). */
    public String findFirstReadyName() {
        for (BagEntry entry : entries) {
            if (entry.summary != null) {
                return entry.label.decodeValue();
            }
        }
        return null;
    }

    public static String decodeText(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
