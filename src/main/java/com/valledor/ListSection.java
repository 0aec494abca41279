/*
 * Plain holder for a named section: its key-value rows plus its width, height, right and bottom,
 * with no logic.
 */
package com.valledor;

import java.util.ArrayList;

public class ListSection {
    public final ArrayList<KeyValue> properties = new ArrayList<KeyValue>();
    public int width;
    public String name;
    public int right;
    public int height;
    public int bottom;
}
