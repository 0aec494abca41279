package com.valledor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Sprite ids of the cells of the named tile sheets: each (sheet, cell) pair gets a unique id the
 * first time it is asked for, and keeps it afterwards. It also cuts the bitmaps of those ids out of
 * the sheets' drawables.
 */
public final class ButtonLabels {
    /** A drawable cut into a grid of cells, each drawn at cellSize pixels. */
    private static final class Sheet {
        final int resourceId;
        final GridSize grid;
        final GridSize cellSize;

        Sheet(int resourceId, GridSize grid, GridSize cellSize) {
            this.resourceId = resourceId;
            this.grid = grid;
            this.cellSize = cellSize;
        }
    }

    private final HashMap<String, Sheet> sheets = new HashMap<>();
    private final HashMap<String, SparseIntArray> ids = new HashMap<>();
    private final SparseArray<String> sheetOfId = new SparseArray<>();
    private final SparseIntArray cellOfId = new SparseIntArray();
    private int lastId;

    /** Names a sheet: its drawable, its grid of cells and the size each cell is drawn at. */
    public void register(int resourceId, String name, GridSize grid, GridSize cellSize) {
        sheets.put(name, new Sheet(resourceId, grid, cellSize));
    }

    public int idOf(String name, int cell) {
        SparseIntArray cells = ids.get(name);
        if (cells == null) {
            cells = new SparseIntArray();
            ids.put(name, cells);
        }
        int id = cells.get(cell);
        if (id == 0) {
            id = ++lastId;
            cells.put(cell, id);
            sheetOfId.put(id, name);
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
        BitmapTiles tiles = new BitmapTiles(lastId);
        fill(wanted, resources, tiles);
        return tiles;
    }

    /** Cuts the bitmaps of the given ids into the tile collection, decoding each sheet once. */
    public void fill(HashSet<Integer> wanted, Resources resources, BitmapTiles into) {
        HashMap<String, Bitmap> decoded = new HashMap<>();
        for (int id : wanted) {
            String name = sheetOfId.get(id);
            if (name == null || id > into.size) {
                continue;
            }
            Bitmap sheet = decoded.get(name);
            if (sheet == null && !decoded.containsKey(name)) {
                sheet = decode(name, resources);
                decoded.put(name, sheet);
            }
            if (sheet != null) {
                into.setBitmap(id, cut(sheets.get(name), sheet, cellOfId.get(id)));
            }
        }
    }

    /** The bitmap of a single id, or null when its sheet is unknown. */
    public Bitmap getBitmap(int id, Resources resources) {
        String name = sheetOfId.get(id);
        Bitmap sheet = name == null ? null : decode(name, resources);
        return sheet == null ? null : cut(sheets.get(name), sheet, cellOfId.get(id));
    }

    private Bitmap decode(String name, Resources resources) {
        Sheet sheet = sheets.get(name);
        return sheet == null ? null : BitmapFactory.decodeResource(resources, sheet.resourceId);
    }

    private static Bitmap cut(Sheet sheet, Bitmap bitmap, int cell) {
        int width = bitmap.getWidth() / sheet.grid.width;
        int height = bitmap.getHeight() / sheet.grid.height;
        int x = (cell % sheet.grid.width) * width;
        int y = (cell / sheet.grid.width) * height;
        Bitmap part = Bitmap.createBitmap(bitmap, x, y, width, height);
        if (width == sheet.cellSize.width && height == sheet.cellSize.height) {
            return part;
        }
        return Bitmap.createScaledBitmap(part, sheet.cellSize.width, sheet.cellSize.height, true);
    }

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
