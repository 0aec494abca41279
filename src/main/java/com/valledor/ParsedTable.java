/*
 * Adds to ListSection an object group list that starts empty, plus layer and tileset arrays that
 * stay null until set.
 */
package com.valledor;

import java.util.ArrayList;

/**
 * A parsed map file: its size and tile size, properties, object groups, layers and tilesets.
 */
public final class ParsedTable extends ListSection {
    public final ArrayList<ObjectGroup> groups = new ArrayList<ObjectGroup>();
    public TileLayer[] layers;
    public Tileset[] tilesets;
}
