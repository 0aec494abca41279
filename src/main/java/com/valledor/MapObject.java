/*
 * Plain mutable record with a type, a title, x, y, width, height and a KeyValue list.
 */
package com.valledor;

import java.util.ArrayList;

public final class MapObject {
    /**
     * The list reference is final, but entries can still be added or removed.
     */
    public final ArrayList<KeyValue> items = new ArrayList<>();
    public String type;
    public String title;
    public int width;
    public int y;
    public int x;
    public int height;
}
