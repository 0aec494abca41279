/*
 * Describes one sprite sheet: its drawable, its grid, and how the cells map from the bitmap to the
 * size they are drawn at. The constructor takes the drawn cell size. Once the bitmap is known,
 * setSourceSize works out the real cell size and a scaling Matrix when the two differ. The static
 * string helpers take a string and return a string.
 */
package com.dalrodex.jianrpg2;

import android.graphics.Matrix;

import com.valledor.GridSize;

/**
 * A sprite sheet: its drawable, its name, its grid of cells, the size of a cell in the drawable and the size
 * each cell is drawn at.
 * Also holds hidden-string decoders.
 */
public final class ItemDescriptor {
    public final int resId;
    public final String name;
    public final GridSize gridSize;
    /** The size each cell is drawn at. */
    public final GridSize drawSize;
    /** The size of a cell in the sheet's bitmap, set by setSourceSize; the drawn size until then. */
    public GridSize cellSize;
    /** Set by setSourceSize: scales a cell of the bitmap to the drawn size; null when they are the same. */
    public Matrix matrix;

    public ItemDescriptor(int resId, String name, GridSize gridSize, GridSize cellSize) {
        this.resId = resId;
        this.name = name;
        this.gridSize = gridSize;
        // cellSize starts as the same object as drawSize, and matrix stays null until
        // setSourceSize runs.
        this.drawSize = this.cellSize = cellSize;
    }

    public void setSourceSize(int width, int height) {
        // Integer division drops leftover pixels; for example, a 256x130 bitmap on a 4x2 grid
        // gives 64x65 cells. A grid dimension of 0 throws ArithmeticException.
        cellSize = new GridSize(width / gridSize.width, height / gridSize.height);
        // The matrix is cleared first, so a later call whose sizes match drops any scale left by
        // an earlier call.
        matrix = null;
        if (cellSize.width != drawSize.width || cellSize.height != drawSize.height) {
            matrix = new Matrix();
            // Example: 64x64 bitmap cells drawn at 32x48 scale by 0.5 across and 0.75 down.
            matrix.setScale(drawSize.width / (float) cellSize.width, drawSize.height / (float) cellSize.height);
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
