/*
 * Describes an item category and parses its two enum fields from text; ItemLoader copies
 * inventorySlot into each item's info.slot.
 */
package com.valledor;

import java.util.Locale;

/**
 * An item category as the category data files describe it: what using an item of it does, the
 * inventory slot it is worn in (null for none) and its size.
 */
public final class ItemDef {

    /** What using an item of the category does. */
    public enum ActionType { NONE, USE, EQUIP }

    /** How big an item of the category is. */
    public enum Size { NONE, LIGHT, STANDARD, LARGE }

    /** Reads an action type by name (any case); no name gives the default. */
    public static final class ActionTypeParser {
        public static final ActionType none = ActionType.NONE;

        /**
         * Locale.ROOT keeps the upper-casing independent of the device language. A name that
         * matches no constant makes valueOf throw IllegalArgumentException, so only a null name
         * falls back to otherwise.
         */
        public static ActionType parse(String name, ActionType otherwise) {
            return name == null ? otherwise : ActionType.valueOf(name.toUpperCase(Locale.ROOT));
        }
    }

    /** Reads a size by name (any case); no name gives the default. */
    public static final class SizeParser {
        public static final Size none = Size.NONE;

        /**
         * Follows the same rule as ActionTypeParser: "large" gives LARGE, null gives otherwise,
         * and an unknown name throws.
         */
        public static Size parse(String name, Size otherwise) {
            return name == null ? otherwise : Size.valueOf(name.toUpperCase(Locale.ROOT));
        }
    }

    public final String id;
    public final String name;
    public final ActionType actionType;
    public final ClassSpec.ClassSlot inventorySlot;
    public final Size size;

    public ItemDef(String id, String name, ActionType actionType, ClassSpec.ClassSlot inventorySlot, Size size) {
        this.id = id;
        this.name = name;
        this.actionType = actionType;
        this.inventorySlot = inventorySlot;
        this.size = size;
    }

    /**
     * Returns the id, so lists and log lines show the category's id rather than its name.
     */
    @Override
    public String toString() {
        return id;
    }
}
