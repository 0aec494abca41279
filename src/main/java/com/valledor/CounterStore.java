/*
 * Keeps per-key call counts, each paired with a shadow string built from a prefix and the count,
 * along with per-key extra counts and two plain integer totals. The database constructor loads
 * both maps from two queries, and saveTo writes them back with replace-on-conflict inserts. A call
 * count is trusted only while its stored string equals the rebuilt prefix plus count. A mismatch
 * reads as 0, blocks increments and skips the row on save. indexOf, consume and removeItem simply
 * forward to getCount, increment and recordExtra.
 */
package com.valledor;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public final class CounterStore {
    private final HashMap<String, Integer> callCounts = new HashMap<String, Integer>();
    /**
     * Shadow of callCounts: for each key it holds a prefix followed by the count, and this is
     * checked before the count is used.
     */
    private final HashMap<String, String> callCountStrings;
    private final HashMap<String, Integer> extraCounts = new HashMap<String, Integer>();
    private int opCount;
    private int extraTotal;

    public CounterStore() {
        this.callCountStrings = new HashMap<String, String>();
        this.opCount = 0;
        this.extraTotal = 0;
    }

    /**
     * For each row, column 1 is the key and column 2 the count. The game and index parameters are
     * not read.
     */
    public CounterStore(SQLiteDatabase database, GameContext game, int index) {
        this.callCountStrings = new HashMap<String, String>();
        this.opCount = 0;
        this.extraTotal = 0;
        Cursor cursor = database.rawQuery(LogTags.decode(""), null);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                this.callCounts.put(cursor.getString(1), cursor.getInt(2));
                StringBuilder funcLiteral = new StringBuilder().insert(0, ConstantsD.decode("")).append(cursor.getInt(2));
                this.callCountStrings.put(cursor.getString(1), funcLiteral.toString());
            }
            cursor.close();
        }
        Cursor extraCursor = database.rawQuery(LogTags.decode(""), null);
        if(extraCursor != null) {
            while(extraCursor.moveToNext()) {
                this.extraCounts.put(extraCursor.getString(1), extraCursor.getInt(2));
            }
            extraCursor.close();
        }
    }

    public int indexOf(String key) { return getCount(key); }

    public void consume(String key) { increment(key); }

    public void removeItem(Item item) { recordExtra(item); }

    public void addExtraTotal(int delta) {
        this.extraTotal += delta;
    }

    /**
     * Returns 0 both for a key never counted and for a key whose shadow string no longer matches
     * its count.
     */
    public int getCount(String key) {
        Integer count = this.callCounts.get(key);
        if (count == null) {
            return 0;
        }
        StringBuilder funcLiteral = new StringBuilder().insert(0, LogTags.decode("")).append(this.callCounts.get(key).intValue());
        if (this.callCountStrings.get(key).equals(funcLiteral.toString())) {
            return count.intValue();
        }
        return 0;
    }

    /**
     * A new key starts at 1. For a known key the count rises by one and its shadow is rebuilt from
     * the new value. If the shadow does not match, nothing changes.
     */
    public void increment(String key) {
        if (!this.callCounts.containsKey(key)) {
            this.callCounts.put(key, 1);
            this.callCountStrings.put(key, ConstantsD.decode(""));
            return;
        }
        StringBuilder funcLiteral = new StringBuilder().insert(0, LogTags.decode("")).append(this.callCounts.get(key).intValue());
        if (this.callCountStrings.get(key).equals(funcLiteral.toString())) {
            this.callCounts.put(key, Integer.valueOf(this.callCounts.get(key).intValue() + 1));
            StringBuilder funcLiteral2 = new StringBuilder().insert(0, ConstantsD.decode("")).append(this.callCounts.get(key).intValue());
            this.callCountStrings.put(key, funcLiteral2.toString());
        }
    }

    /**
     * Counts by item.info's key, so items sharing a key share one counter. A missing key starts at
     * 1.
     */
    public void recordExtra(Item item) {
        String key = item.info.getKey();
        if (!this.extraCounts.containsKey(key)) {
            this.extraCounts.put(key, 1);
        } else {
            this.extraCounts.put(key, Integer.valueOf(this.extraCounts.get(key).intValue() + 1));
        }
    }

    /**
     * pageIndex is ignored, and only opCount rises.
     */
    public void recordOp(int pageIndex) {
        ++this.opCount;
    }

    /**
     * Both branches store value, so the key is set whether or not it already existed.
     */
    public void setExtra(Item item, int value) {
        String key = item.info.getKey();
        if (this.extraCounts.containsKey(key)) {
            this.extraCounts.put(key, Integer.valueOf(value));
        } else {
            this.extraCounts.put(key, Integer.valueOf(value));
        }
    }

    /**
     * callCountStrings is left as is. A key later re-added by increment gets a fresh shadow
     * anyway.
     */
    public void clear() {
        this.callCounts.clear();
        this.extraCounts.clear();
        this.opCount = 0;
        this.extraTotal = 0;
    }

    /**
     * Sums the raw counts without the shadow check, so a key that getCount reports as 0 still adds
     * its stored value.
     */
    public int totalCount() {
        int total = 0;
        for (Integer count : this.callCounts.values()) {
            total += count.intValue();
        }
        return total;
    }

    public int getExtraCount(String key) {
        Integer count = this.extraCounts.get(key);
        if (count == null) {
            return 0;
        }
        return count.intValue();
    }

    /**
     * Counts zones whose active flag is set and does not use this store's counters.
     */
    public int countEnabledSections(GameContext game) {
        int count = 0;
        for (ZoneState group : game.zones.getTables()) {
            if (group.active) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Four statements run before the inserts, and ctx is not read. The ContentValues object is
     * reused and is cleared after each call-count row.
     */
    public void saveTo(SQLiteDatabase db, int ctx) {
        db.execSQL(ConstantsD.decode(""));
        db.execSQL(LogTags.decode(""));
        db.execSQL(ConstantsD.decode(""));
        db.execSQL(LogTags.decode(""));
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Integer> entry : this.callCounts.entrySet()) {
            StringBuilder funcLiteral5 = new StringBuilder().insert(0, ConstantsD.decode("")).append(entry.getValue());
            // Rows whose shadow check fails are not written.
            if (this.callCountStrings.get(entry.getKey()).equals(funcLiteral5.toString())) {
                values.put(LogTags.decode(""), entry.getKey());
                values.put(ConstantsD.decode(""), entry.getValue());
                db.insertWithOnConflict(LogTags.decode(""), null, values, SQLiteDatabase.CONFLICT_REPLACE);
                values.clear();
            }
        }
        for (Map.Entry<String, Integer> entry2 : this.extraCounts.entrySet()) {
            values.put(ConstantsD.decode(""), entry2.getKey());
            values.put(LogTags.decode(""), entry2.getValue());
            db.insertWithOnConflict(ConstantsD.decode(""), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
