package com.dalrodex.jianrpg2.savegames;

import android.content.Context;

import com.valledor.SaveSlot;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The save slots: one file per slot in the app's files folder, starting with the slot's header. */
public final class Savegames {
    private static final String SLOT_FILE_PREFIX = "savegame";

    private Savegames() {
    }

    private static String slotFileName(int slot) {
        return SLOT_FILE_PREFIX + slot;
    }

    /** The header of the game saved in the slot, or null when the slot is empty or unreadable. */
    public static SaveSlot readSaveData(Context context, int slot) {
        try (FileInputStream in = context.openFileInput(slotFileName(slot))) {
            return new SaveSlot(new DataInputStream(in));
        } catch (IOException e) {
            return null;
        }
    }

    /** The numbers of the slots that hold a save, in order. */
    public static List<Integer> listSaveSlots(Context context) {
        List<Integer> slots = new ArrayList<>();
        for (String name : context.fileList()) {
            if (name.startsWith(SLOT_FILE_PREFIX) && name.length() > SLOT_FILE_PREFIX.length()
                    && name.substring(SLOT_FILE_PREFIX.length()).matches("\\d+")) {
                slots.add(Integer.parseInt(name.substring(SLOT_FILE_PREFIX.length())));
            }
        }
        Collections.sort(slots);
        return slots;
    }
}
