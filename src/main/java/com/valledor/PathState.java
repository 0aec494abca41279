/*
 * Holds a list of object groups and an index alongside ListSection data.
 */
package com.valledor;

import java.util.ArrayList;

public final class PathState extends ListSection {

    public final ArrayList<ObjectGroup>
            groups = new ArrayList<>();

    public int index;
}
