/*
 * An immutable condition type that pairs an id and a name with an icon and an IconRef.Kind.
 */
package com.valledor;

/**
 * An actor condition type: an effect a slot applies to a battle unit, shown with an icon.
 */
public class ShopEntry {
    public final String id;
    public final String name;
    public final int iconId;
    public final IconRef.Kind kind;

    public ShopEntry(String id, String name, int iconId, IconRef.Kind kind) {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
        this.kind = kind;
    }

    /** A condition of kind NONE has no effect to compute. */
    public boolean isReady() {
        // True only for kind NONE, so every other kind reads as not ready, and so does a null
        // kind.
        return kind == IconRef.Kind.NONE;
    }
}
