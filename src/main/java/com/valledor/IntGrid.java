package com.valledor;

/**
 * Simple 2D integer grid used for map layer data, indexed [x][y].
 */
public final class IntGrid {
    public final int[][] cells;

    public IntGrid(GridSize m) {
        cells = new int[m.width][m.height];
    }
}
