package com.dalrodex.jianrpg2;

import com.valledor.GridSize;

/**
 * A sprite sheet: its drawable, its name, its grid of cells and the size each cell is drawn at.
 * Also holds hidden-string decoders.
 */
public final class ItemDescriptor {
    public final int resId;
    public final String name;
    public final GridSize gridSize;
    public final GridSize cellSize;

    public ItemDescriptor(int resId, String name, GridSize gridSize, GridSize cellSize) {
        this.resId = resId;
        this.name = name;
        this.gridSize = gridSize;
        this.cellSize = cellSize;
    }

    public static String decode(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }

    public static String value(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String describe(String s) {
        return s;
    }

    public static String get(String s) {
        return s;
    }
}
