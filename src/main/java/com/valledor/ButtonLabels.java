/*
 * Keeps a two-way map between integer sprite ids and (sheet, cell) pairs, and cuts the bitmaps for
 * those ids. saveId records ids given out elsewhere and registers their sheet by name. idOf gives
 * out new ids by incrementing lastId, but saveId never raises lastId. So setLastId must be given
 * at least the highest saved id before idOf is used, or new ids would reuse saved ones. fill and
 * getBitmap decode sheets through TileSheet and release each one after cutting frames.
 */
package com.valledor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dalrodex.jianrpg2.ItemDescriptor;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Sprite ids of the cells of the tile sheets: SpriteIdRegistry hands over the ids it gave out
 * ({@link #saveId}), the map tilesets get theirs the first time they are asked for ({@link #idOf}).
 * It also cuts the bitmaps of those ids out of the sheets' drawables (TileSheet).
 */
public final class ButtonLabels {
    /**
     * Sheets by name. idOf can attach an id only to a sheet already registered here by saveId.
     */
    private final HashMap<String, ItemDescriptor> sheets = new HashMap<>();
    /**
     * Per sheet name, the id of each cell.
     */
    private final HashMap<String, SparseIntArray> ids = new HashMap<>();
    /**
     * Reverse lookups: id to sheet here, and id to cell in cellOfId.
     */
    private final SparseArray<ItemDescriptor> sheetOfId = new SparseArray<>();
    private final SparseIntArray cellOfId = new SparseIntArray();
    private int lastId;

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    /** Records that the id stands for the given cell of the sheet. */
    public void saveId(int id, ItemDescriptor sheet, int cell) {
        sheets.put(sheet.name, sheet);
        cellsOf(sheet.name).put(cell, id);
        sheetOfId.put(id, sheet);
        cellOfId.put(id, cell);
    }

    private SparseIntArray cellsOf(String name) {
        SparseIntArray cells = ids.get(name);
        if (cells == null) {
            cells = new SparseIntArray();
            ids.put(name, cells);
        }
        return cells;
    }

    /** The id of a cell of the named sheet, given out now if it has none yet. */
    public int idOf(String name, int cell) {
        SparseIntArray cells = cellsOf(name);
        int id = cells.get(cell);
        // SparseIntArray.get returns 0 for a missing cell, so 0 means "not yet given out" and ids
        // start at 1. Example: with lastId 41, a new cell gets 42. If the sheet name was never
        // saved, the id is mapped to a null sheet and fill and getBitmap skip it.
        if (id == 0) {
            id = ++lastId;
            cells.put(cell, id);
            sheetOfId.put(id, sheets.get(name));
            cellOfId.put(id, cell);
        }
        return id;
    }

    /** The number of ids given out so far; ids run from 1 to this. */
    public int getCount() {
        return lastId;
    }

    /** A tile collection large enough for every id, holding the bitmaps of the given ids. */
    public BitmapTiles build(HashSet<Integer> wanted, Resources resources) {
        // The collection is sized by lastId so every id given out so far fits.
        BitmapTiles tiles = new BitmapTiles(lastId);
        fill(wanted, resources, tiles);
        return tiles;
    }

    /** Cuts the bitmaps of the given ids into the tile collection, decoding each sheet once. */
    public void fill(HashSet<Integer> wanted, Resources resources, BitmapTiles into) {
        HashMap<ItemDescriptor, TileSheet> decoded = new HashMap<>();
        for (int id : wanted) {
            ItemDescriptor sheet = sheetOfId.get(id);
            // Ids with no known sheet are skipped, and so are ids above the collection's size,
            // which were given out after it was built.
            if (sheet == null || id > into.size) {
                continue;
            }
            TileSheet tiles = decoded.get(sheet);
            if (tiles == null) {
                tiles = new TileSheet(sheet, resources);
                decoded.put(sheet, tiles);
            }
            into.setBitmap(id, tiles.getFrame(cellOfId.get(id)));
        }
        // Each decoded sheet is released only after every wanted frame has been cut from it.
        for (TileSheet tiles : decoded.values()) {
            tiles.release();
        }
    }

    /** The bitmap of a single id, or null when its sheet is unknown. */
    public Bitmap getBitmap(int id, Resources resources) {
        ItemDescriptor sheet = sheetOfId.get(id);
        if (sheet == null) {
            return null;
        }
        // The whole sheet is decoded for one frame on every call; for many ids, fill decodes each
        // sheet once.
        TileSheet tiles = new TileSheet(sheet, resources);
        Bitmap bitmap = tiles.getFrame(cellOfId.get(id));
        tiles.release();
        return bitmap;
    }

    /**
     * These five static helpers return their argument unchanged.
     */
    public static String text(String s) {
        return s;
    }

    public static String get(String s) {
        return s;
    }

    public static String column(String s) {
        return s;
    }

    public static String label(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
