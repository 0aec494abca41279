/*
 * Callbacks for changes to a map's layout: fireStart and fireEnd carry the cell's position, and
 * fireEvent carries the changed overlay.
 */
package com.valledor;

/**
 * Hears of changes to a map's layout: a loot bag put down or taken away at a cell, and a change of
 * the map's tiles.
 */
public interface ZoneListener {
    void fireEvent(ZoneState zone, TileOverlay overlay);

    void fireStart(ZoneState zone, Point position);

    void fireEnd(ZoneState zone, Point position);
}
