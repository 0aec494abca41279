/*
 * Holds one save entry: two counters, a RecordStore of records, a Point and an enabled flag. An
 * entry is built empty, built with a given flag, or built from database row values, where x and y
 * go into both the RecordStore and the Point. mergeAll adds the counters and copies the records of
 * many entries into a new one. The query methods read the counters and the store to report whether
 * anything has changed.
 */
package com.valledor;

import net.sqlcipher.database.SQLiteDatabase;

public final class SaveState {
    public ObfuscatedCounter primaryCounter;
    public ObfuscatedCounter secondaryCounter;
    public final RecordStore database;
    public final boolean enabled;
    public final Point tracker;

    public SaveState() {
        this.primaryCounter = new ObfuscatedCounter(0);
        this.secondaryCounter = new ObfuscatedCounter(0);
        this.database = new RecordStore();
        this.tracker = new Point();
        this.enabled = true;
    }

    public SaveState(boolean enabled) {
        this.primaryCounter = new ObfuscatedCounter(0);
        this.secondaryCounter = new ObfuscatedCounter(0);
        this.database = new RecordStore();
        this.tracker = new Point();
        this.enabled = enabled;
    }

    public SaveState(SQLiteDatabase database, GameContext gameContext, int slot, int primary, int secondary, int x, int y, int enabled, String zone) {
        this.primaryCounter = new ObfuscatedCounter(primary);
        this.secondaryCounter = new ObfuscatedCounter(secondary);
        this.database = new RecordStore(database, gameContext, slot, zone, x, y);
        this.tracker = new Point(x, y);
        // Only 1 counts as enabled; 0, 2 or -1 all give false.
        if (enabled == 1) {
            this.enabled = true;
        } else {
            this.enabled = false;
        }
    }

    private void mergeFrom(SaveState saveState, GameContext gameContext) {
        this.primaryCounter = this.primaryCounter.plus(saveState.primaryCounter);
        this.secondaryCounter = this.secondaryCounter.plus(saveState.secondaryCounter);
        this.database.copyFrom(saveState.database, gameContext);
    }

    /**
     * Starts from a new, enabled, empty entry, so an empty iterable yields zero counters and no
     * records; the result never takes the sources' flags or positions.
     */
    public static SaveState mergeAll(Iterable<SaveState> iterable, GameContext gameContext) {
        SaveState saveState = new SaveState();
        for (SaveState mergeFrom : iterable) {
            saveState.mergeFrom(mergeFrom, gameContext);
        }
        return saveState;
    }

    public boolean isDisabled() {
        return !this.enabled;
    }

    public String getTitle() {
        return this.database.findLargeName();
    }

    /**
     * Clears the counters and the records but keeps the enabled flag and the Point.
     */
    public void reset() {
        this.primaryCounter = new ObfuscatedCounter(0);
        this.secondaryCounter = new ObfuscatedCounter(0);
        this.database.entries.clear();
    }

    public String getDescription() {
        return this.database.findFirstReadyName();
    }

    /**
     * Returns true when the store holds records.
     */
    public boolean hasNoEntries() {
        return !this.database.isEmpty();
    }

    public boolean hasChanges() {
        // Reports a change when the second counter is non-zero or the store holds records;
        // hasAnyChanges also counts the first counter.
        return this.secondaryCounter.getValue() != 0 || hasNoEntries();
    }

    public boolean hasAnyChanges() {
        return this.primaryCounter.getValue() != 0 || hasChanges();
    }

    // Walks the string from the end, XOR-ing characters with two alternating keys.
    public static String decode(String str) {
        char[] cArr = new char[str.length()];
        int length = str.length() - 1;
        // Each pass handles two characters from the end: in a 4-character string indices 3 and 1
        // take the first key and 2 and 0 the second, while in a 3-character string index 0 takes
        // the first key. An empty string comes back empty.
        while (length >= 0) {
            int i = length - 1;
            cArr[length] = (char) (str.charAt(length) ^ ')');
            if (i < 0) {
                break;
            }
            length = i - 1;
            cArr[i] = (char) (str.charAt(i) ^ 'R');
        }
        return new String(cArr);
    }
}
