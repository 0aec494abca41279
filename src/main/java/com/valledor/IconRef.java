/*
 * Holds a condition type's id, name, icon and Kind, all of them handed straight to ShopEntry.
 */
package com.valledor;

/**
 * An actor condition type as the condition registry ({@link TemplateRegistry}) holds it.
 */
public final class IconRef extends ShopEntry {

    /** Whether a condition helps, harms or does nothing. */
    public enum Kind {
        NONE, POSITIVE, NEGATIVE
    }

    public IconRef(String id, String name, int iconId, Kind kind) {
        super(id, name, iconId, kind);
    }
}
