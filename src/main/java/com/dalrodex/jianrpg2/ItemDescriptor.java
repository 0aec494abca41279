package com.dalrodex.jianrpg2;

/**
 * Holder of hidden-string decoders.
 */
public final class ItemDescriptor {

    public static String decode(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }

    public static String value(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String describe(String s) {
        return s;
    }

    public static String get(String s) {
        return s;
    }
}
