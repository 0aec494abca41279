package com.dalrodex.jianrpg2;

import android.graphics.Matrix;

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
    /** Set by setSourceSize: scales a cell of a bitmap that is not grid x cell in size; null when it is. */
    public Matrix matrix;

    public ItemDescriptor(int resId, String name, GridSize gridSize, GridSize cellSize) {
        this.resId = resId;
        this.name = name;
        this.gridSize = gridSize;
        this.cellSize = cellSize;
    }

    public void setSourceSize(int width, int height) {
        float sx = gridSize.width * cellSize.width / (float) width;
        float sy = gridSize.height * cellSize.height / (float) height;
        matrix = null;
        if (sx != 1f || sy != 1f) {
            matrix = new Matrix();
            matrix.setScale(sx, sy);
        }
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
