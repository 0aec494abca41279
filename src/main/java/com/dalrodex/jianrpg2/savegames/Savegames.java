/*
 * Stores and restores a game in one database file per slot, opened through SQLCipher with the
 * shared dbPassword. writeSave creates or opens the slot file, replaces the header row, writes the
 * hero record and rebuilds the item table. It then tries the slot record, the game tables and the
 * zones, each in its own try, so that one failing part does not undo the rest. loadGame runs the
 * same steps in reverse and falls back to a minimal SaveGame when the full constructor throws.
 * readSaveData and listSaveSlots only look at the header and the file names. setDbPassword must
 * run before any slot is opened, because every open uses the static password.
 */
package com.dalrodex.jianrpg2.savegames;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.AppFlags;
import com.valledor.ClassSpec;
import com.valledor.GameContext;
import com.valledor.GameContext2;
import com.valledor.BagEntry;
import com.valledor.Item;
import com.valledor.ItemRef;
import com.valledor.SaveGame;
import com.valledor.SaveSlot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The save slots: one database per slot ("savegame" + slot in the app's files folder) holding the slot's
 * header (SaveSlot), the hero (GameState), the counters (CounterStore) and the zones (DbSchema).
 * Slot 0 is the game Continue resumes; the game also saves there on its own.
 */
public final class Savegames {
    private static final String TAG = "Savegames";
    /**
     * Slot n lives in the file "savegame" + n; for example, slot 3 is "savegame3". listSaveSlots
     * parses the digits back out of the name.
     */
    private static final String SLOT_FILE_PREFIX = "savegame";
    /** The header as this class writes it beside the slot's own header record. */
    private static final String HEADER_TABLE = "slotheader";
    /** The hero's items: the bag, the store, the worn items and the quick slots. */
    private static final String ITEMS_TABLE = "heroitems";

    /** What SaveGameTask saves in the background: the game, its slot, the context and the texts. */
    private static GameContext game;
    /**
     * Plain static fields with no synchronisation: each holds one value, and a later setter call
     * replaces the earlier one.
     */
    private static int saveSlot;
    private static Context appContext;
    private static String sessionHash;
    private static String sessionTag;
    /**
     * Empty by default, and setDbPassword maps null to "", so openSlot never passes a null
     * password.
     */
    private static String dbPassword = "";

    private Savegames() {
    }

    private static String slotFileName(int slot) {
        return SLOT_FILE_PREFIX + slot;
    }

    private static SQLiteDatabase openSlot(Context context, int slot) {
        // openOrCreateDatabase creates a missing file. For that reason the reading methods check
        // exists() first, so that looking at an empty slot does not create one.
        return SQLiteDatabase.openOrCreateDatabase(context.getFileStreamPath(slotFileName(slot)), dbPassword);
    }

    // ---- saving ----

    /**
     * Saves the current game (game.save) into the slot; displayInfo is the slot header's line under the
     * hero's name. False when there is no game or the database could not be written.
     */
    public static boolean writeSave(GameContext game, Context context, int slot, String displayInfo) {
        if (game == null || game.save == null) {
            return false;
        }
        // Recorded before opening, because openSlot creates the file. If the save fails, a file
        // that did not exist before is deleted, so a failed first save leaves no empty slot
        // behind.
        boolean existed = context.getFileStreamPath(slotFileName(slot)).exists();
        SQLiteDatabase db = null;
        try {
            db = openSlot(context, slot);
            SaveGame save = game.save;
            String name = save.database.getName();
            ContentValues header = new ContentValues();
            // Row id 0 is the only header row. CONFLICT_REPLACE overwrites it on every save, and
            // readSaveData reads exactly that id.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + HEADER_TABLE + " (id INTEGER PRIMARY KEY, version INTEGER, name TEXT, info TEXT)");
            header.put("id", 0);
            header.put("version", ShusanApplication.saveVersion.getValue());
            header.put("name", name);
            header.put("info", displayInfo);
            db.insertWithOnConflict(HEADER_TABLE, null, header, SQLiteDatabase.CONFLICT_REPLACE);
            // The hero record and the items are written outside the inner tries. If either throws,
            // the outer catch closes the file, deletes it when it is new, and returns false.
            save.database.save(db, slot);
            writeItems(db, save.database.classSpec);
            // The parts whose statements the source hides: each is tried on its own (a hidden statement is
            // empty here, which SQLite refuses).
            try {
                SaveSlot.save(db, name, displayInfo);
            } catch (android.database.SQLException | IllegalArgumentException e) {
                Log.w(TAG, "slot header record not written", e);
            }
            // createTables runs only when the save has a player; a save without one still
            // succeeds.
            if (save.player != null) {
                try {
                    save.createTables(db, slot);
                } catch (android.database.SQLException | IllegalArgumentException e) {
                    Log.w(TAG, "game tables not written", e);
                }
            }
            try {
                game.zones.upgrade(db, game, slot);
            } catch (android.database.SQLException | IllegalArgumentException e) {
                Log.w(TAG, "zones not written", e);
            }
            // Returns true even when an inner try logged a failure. Those tries catch only
            // SQLException and IllegalArgumentException, so any other RuntimeException, such as a
            // NullPointerException in createTables, reaches the outer catch and fails the whole
            // save.
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "save to slot " + slot + " failed", e);
            // Closed and nulled here so the file is released before deleteFile runs, and so the
            // finally block does not close it a second time.
            if (db != null) {
                db.close();
                db = null;
            }
            if (!existed) {
                context.deleteFile(slotFileName(slot));
            }
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /** The save SaveGameTask runs in the background; fails with an IOException. */
    public static boolean writeSave(GameContext game, int slot, Context context, String displayInfo, String tag) throws IOException {
        if (!writeSave(game, context, slot, displayInfo)) {
            // Turns the false result into an exception naming the slot; for slot 2 with tag "auto"
            // the message is "save to slot 2 failed (auto)".
            throw new IOException("save to slot " + slot + " failed" + (tag == null ? "" : " (" + tag + ")"));
        }
        return true;
    }

    /**
     * This method and the four after it pass their arguments to writeSave unchanged and return its
     * result; none of them shows any dialog or message.
     */
    public static boolean saveGame(GameContext game, Context context, int slot, String displayInfo) { return writeSave(game, context, slot, displayInfo); }

    public static boolean saveToSlot(GameContext game, Context context, int slot, String displayInfo) { return writeSave(game, context, slot, displayInfo); }

    public static boolean showConfirmDialog(GameContext game, Context context, int slot, String displayInfo) { return writeSave(game, context, slot, displayInfo); }

    public static boolean saveWithMessage(GameContext game, Context context, int slot, String displayInfo) { return writeSave(game, context, slot, displayInfo); }

    public static boolean showSaveInfo(GameContext game, Context context, int slot, String displayInfo) { return writeSave(game, context, slot, displayInfo); }

    // ---- loading ----

    /**
     * Reads the game saved in the slot back into a SaveGame, makes it the game being played (game.save) and
     * returns it, or null when the slot is empty or unreadable. The hero comes
     * from GameState.load; where a hidden statement stops SaveGame's own loading, the SaveGame is made
     * from the hero alone.
     */
    public static SaveGame loadGame(Context context, GameContext game, GameContext2 controllers, int slot) {
        // Checked first because openSlot would otherwise create an empty file for an unused slot.
        if (!context.getFileStreamPath(slotFileName(slot)).exists()) {
            return null;
        }
        SQLiteDatabase db = null;
        try {
            db = openSlot(context, slot);
            SaveGame save;
            // The zones are cleared before reading, so no zone of the game in memory survives into
            // the loaded one, even if loadAll later fails.
            game.zones.resetAll();
            try {
                save = new SaveGame(game, controllers, slot, db);
            } catch (android.database.SQLException | IllegalArgumentException e) {
                Log.w(TAG, "saved game tables not read", e);
                // The fallback builds an empty SaveGame, fills its database record from the file,
                // and takes the player from the zone table named by the saved map name.
                save = new SaveGame();
                save.database.readFrom(db);
                save.player = game.zones.getTable(save.database.getMapName());
            }
            // Assigned before readItems runs, because readItems reads game.save.database.seed when
            // it hashes each bag entry.
            game.save = save;
            try {
                // A failure here is only logged: the game still loads, with whatever items were
                // read before the error.
                readItems(db, game, save.database.classSpec);
            } catch (android.database.SQLException e) {
                Log.w(TAG, "items not read", e);
            }
            try {
                game.zones.loadAll(db, game, controllers, slot);
            } catch (android.database.SQLException | IllegalArgumentException e) {
                Log.w(TAG, "zones not read", e);
            }
            return save;
        } catch (android.database.SQLException e) {
            Log.w(TAG, "slot " + slot + " could not be loaded", e);
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private static void writeItems(SQLiteDatabase db, ClassSpec bag) {
        // The table is dropped and recreated on each save, so it holds exactly the current items
        // and never mixes them with those of an older save.
        db.execSQL("DROP TABLE IF EXISTS " + ITEMS_TABLE);
        db.execSQL("CREATE TABLE " + ITEMS_TABLE + " (kind TEXT, place TEXT, code TEXT, count INTEGER, power INTEGER,"
                + " maxhp INTEGER, maxmp INTEGER, atk INTEGER, def INTEGER, spell INTEGER, resist INTEGER, speed INTEGER,"
                + " luck INTEGER, level INTEGER, skills TEXT)");
        // The place column tells readItems where to put a row. Bag and store rows use "", worn
        // rows use the ClassSlot name, and quick rows use the index as text; quick slot 2, for
        // example, is stored as "2".
        for (BagEntry entry : bag.entries) {
            writeItem(db, "bag", "", entry.itemRef, entry.count.getValue());
        }
        for (BagEntry entry : bag.stored) {
            writeItem(db, "store", "", entry.itemRef, entry.count.getValue());
        }
        for (ClassSpec.ClassSlot slot : ClassSpec.ClassSlot.values()) {
            // Worn and quick items are saved with a count of 1, and readItems ignores the count
            // for them.
            writeItem(db, "worn", slot.name(), bag.slotItem(slot), 1);
        }
        for (int i = 0; i < bag.slots.length; i++) {
            writeItem(db, "quick", i + "", bag.slots[i], 1);
        }
    }

    private static void writeItem(SQLiteDatabase db, String kind, String place, ItemRef ref, int count) {
        // An empty worn or quick slot writes no row, so after loading that slot stays as the
        // loaded game leaves it.
        if (ref == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("place", place);
        // The decoded id is the key that readItems looks up in game.catalog, so it must match a
        // catalog entry's id.
        values.put("code", ref.item.id.decodeValue());
        values.put("count", count);
        values.put("power", ref.power.getValue());
        values.put("maxhp", ref.stats.max.getValue());
        values.put("maxmp", ref.mp.getValue());
        values.put("atk", ref.atk.getValue());
        values.put("def", ref.def.getValue());
        values.put("spell", ref.spellPower.getValue());
        values.put("resist", ref.guard.getValue());
        values.put("speed", ref.speed.getValue());
        values.put("luck", ref.luck.getValue());
        values.put("level", ref.level.getValue());
        values.put("skills", ref.tags.decodeValue());
        // The table has no key, so CONFLICT_REPLACE never matches an existing row and each call
        // adds a new one.
        db.insertWithOnConflict(ITEMS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Puts the saved items back into the bag of game.save's hero; items the data no longer has are left out. */
    private static void readItems(SQLiteDatabase db, GameContext game, ClassSpec bag) {
        // The column order fixes the cursor indices used below: 0 kind, 1 place, 2 code, 3 count,
        // 4 power, 5 maxhp and so on, up to 14 skills.
        Cursor c = db.rawQuery("SELECT kind, place, code, count, power, maxhp, maxmp, atk, def, spell, resist, speed, luck,"
                + " level, skills FROM " + ITEMS_TABLE, null);
        try {
            while (c.moveToNext()) {
                Item item = game.catalog.getEntry(c.getString(2));
                // A code the catalog no longer knows returns null, and that row is skipped rather
                // than failing the load.
                if (item == null) {
                    continue;
                }
                String kind = c.getString(0);
                if (kind.equals("bag") || kind.equals("store")) {
                    BagEntry entry = new BagEntry(item, game, c.getInt(3), c.getInt(4), c.getInt(5), c.getInt(6),
                            c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10), c.getInt(11), c.getInt(12), c.getInt(13),
                            c.getString(14), AppFlags.hash(game.save.database.seed + item.code.decodeValue()));
                    // An entry whose itemRef could not be built is dropped. Rows are appended to
                    // the lists that already exist, without clearing them first.
                    if (entry.itemRef != null) {
                        (kind.equals("bag") ? bag.entries : bag.stored).add(entry);
                    }
                    continue;
                }
                ItemRef ref = new ItemRef(item, c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9),
                        c.getInt(10), c.getInt(11), c.getInt(12), c.getInt(13), c.getString(14));
                // Worn and quick items are registered with game.itemStore before being placed; bag
                // and store entries are not.
                game.itemStore.addItem(ref);
                if (kind.equals("worn")) {
                    bag.setSlot(ClassSpec.ClassSlot.valueOf(c.getString(1)), ref);
                } else {
                    bag.slots[Integer.parseInt(c.getString(1))] = ref;
                }
            }
        } finally {
            c.close();
        }
    }

    /** The header of the game saved in the slot, or null when the slot is empty or unreadable. */
    public static SaveSlot readSaveData(Context context, int slot) {
        if (!context.getFileStreamPath(slotFileName(slot)).exists()) {
            return null;
        }
        SQLiteDatabase db = null;
        try {
            db = openSlot(context, slot);
            Cursor c = db.rawQuery("SELECT name, info FROM " + HEADER_TABLE + " WHERE id = ?", new String[] { "0" });
            try {
                // Returns null when there is no row with id 0. A file without the slotheader table
                // makes rawQuery throw, and the catch below turns that into null as well.
                return c.moveToFirst() ? new SaveSlot(c.getString(0), c.getString(1)) : null;
            } finally {
                c.close();
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /** The numbers of the slots that hold a save, in order. */
    public static List<Integer> listSaveSlots(Context context) {
        List<Integer> slots = new ArrayList<>();
        for (String name : context.fileList()) {
            // "savegame12" gives 12, while "savegame", "savegame-1" and "savegameX" are skipped.
            // Sorting happens after the numbers are parsed, so slot 2 comes before slot 10.
            if (name.startsWith(SLOT_FILE_PREFIX) && name.length() > SLOT_FILE_PREFIX.length()
                    && name.substring(SLOT_FILE_PREFIX.length()).matches("\\d+")) {
                slots.add(Integer.parseInt(name.substring(SLOT_FILE_PREFIX.length())));
            }
        }
        Collections.sort(slots);
        return slots;
    }

    // ---- what SaveGameTask saves ----

    public static GameContext getGame() {
        return game;
    }

    public static int getSaveSlot() {
        return saveSlot;
    }

    public static void setSaveSlot(int value) {
        saveSlot = value;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context value) {
        appContext = value;
    }

    public static String getSessionHash() {
        return sessionHash;
    }

    public static void setSessionHash(String value) {
        sessionHash = value;
    }

    public static String getSessionTag() {
        return sessionTag;
    }

    public static void setSessionTag(String value) {
        sessionTag = value;
    }

    /** The password the slot databases are opened with; null stands for none. */
    public static void setDbPassword(String value) {
        // Affects only databases opened after this call.
        dbPassword = value == null ? "" : value;
    }
}
