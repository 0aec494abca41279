/*
 * Describes a save slot by name and suffix, and moves its header to and from a data stream or a
 * database table. writeHeader writes a version int, name, suffix and two transformed texts in that
 * order. The stream constructor reads the same five fields back in the same order, keeping the
 * description and dropping the version and the last text. save writes the slot into the database
 * after two setup statements, and getKey joins name and suffix with a decoded separator.
 */
package com.valledor;

import android.content.ContentValues;

import com.dalrodex.jianrpg2.ShusanApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

public final class SaveSlot {
    public final String name;
    public final String suffix;
    public String description;

    /** A header as read from a slot's database. */
    public SaveSlot(String name, String suffix) {
        this.name = name;
        this.suffix = suffix;
        this.description = "";
    }

    public SaveSlot(DataInputStream stream) throws IOException {
        // The version is read only to advance the stream; it is not checked.
        stream.readInt();
        name = stream.readUTF();
        suffix = stream.readUTF();
        // The description goes through CipherUtil.encryptShiftedDigits when read, whereas
        // writeRecord uses encryptVigenere when writing.
        description = CipherUtil.encryptShiftedDigits(stream.readUTF(), "");
        // The fourth text is read only to move the stream past it.
        CipherUtil.encryptShiftedDigits(stream.readUTF(), "");
    }

    public static void save(SQLiteDatabase database, String name, String suffix) {
        insertRecord(database, name, suffix);
    }

    private static void writeRecord(DataOutputStream stream, String name, String suffix, String description, String extra1) throws IOException {
        String encodedDescription = CipherUtil.encryptVigenere(description, "");
        String encodedExtra = CipherUtil.encryptVigenere(extra1, "");

        // This field order must match the stream constructor, or later reads misalign.
        stream.writeInt(ShusanApplication.saveVersion.getValue());
        stream.writeUTF(name);
        stream.writeUTF(suffix);
        stream.writeUTF(encodedDescription);
        stream.writeUTF(encodedExtra);
    }

    private static void insertRecord(SQLiteDatabase database, String name, String suffix) {
        // Both statements run on every save, before the insert.
        database.execSQL(AlertDialogBuilder.decode(""));
        database.execSQL(SqlText.unscrambleSql(""));

        ContentValues values = new ContentValues();
        values.put(AlertDialogBuilder.decode(""), Integer.valueOf(ShusanApplication.saveVersion.getValue()));
        values.put(SqlText.unscrambleSql(""), name);
        values.put(AlertDialogBuilder.decode(""), suffix);

        // CONFLICT_REPLACE makes a row that clashes on a unique constraint replace the old row
        // instead of failing.
        database.insertWithOnConflict(SqlText.unscrambleSql(""), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void writeHeader(DataOutputStream stream, String name, String suffix, String description, String extra1) throws IOException {
        writeRecord(stream, name, suffix, description, extra1);
    }

    public String getKey() {
        return new StringBuilder().insert(0, name).append(SqlText.unscrambleSql("")).append(suffix).toString();
    }
}
