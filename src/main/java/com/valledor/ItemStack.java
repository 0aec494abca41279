/*
 * Pairs an item name with a quantity by reusing NamedNumber. parse turns NamedNumber's result into
 * an ItemStack, and unscramble and decode return their argument unchanged.
 */
package com.valledor;

/**
 * An item name with a quantity.
 */
public final class ItemStack extends NamedNumber {

    public static String unscramble(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public ItemStack(String name, int quantity) {
        super(name, quantity);
    }

    /** Parses "name" and "quantity" as {@link NamedNumber#parse} does; null for null or empty input. */
    public static ItemStack parse(String data) {
        NamedNumber parsed = NamedNumber.parse(data);
        return parsed == null ? null : new ItemStack(parsed.name, parsed.value);
    }
}
