/*
 * Holds a name, a label and a mutable tag set that starts empty; the constructor does not store
 * its key argument.
 */
package com.valledor;

import java.util.HashSet;

public final class TagGroup {
    public final String name;
    public final String label;
    public final HashSet<String> tags = new HashSet<>(); 
    public TagGroup(String key, String name, String label) { 
        this.name = name;
        this.label = label;
    }
}
