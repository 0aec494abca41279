/*
 * Four public layer names. They are set together through the four-argument constructor, or one by
 * one after the empty constructor, which leaves them null.
 */
package com.valledor;

/**
 * Names of the map's layers that make up the three tile layers and the mask of a map area.
 */
public final class TileSourceNames {
    public String primary;
    public String secondary;
    public String tertiary;
    public String mask;

    public TileSourceNames() {
    }

    public TileSourceNames(String primary, String secondary, String tertiary, String mask) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.mask = mask;
    }
}
