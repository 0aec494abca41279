package com.valledor;

/**
 * Simple 2D integer grid used for map layer data.
 */
public final class IntGrid {
    public final int[][] cells;

    public IntGrid(GridSize m) {
        cells = new int[m.height][m.width];
    }
}
