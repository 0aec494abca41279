package com.valledor;

// Decoder of hidden texts; its scheme is not in the source, so the text is handed back as it is.
public final class LookupText {
    public static String decode(String s) {
        return s;
    }

    public static String decodeText(String s) {
        return s;
    }

    public static String lookup(String s) {
        return s;
    }

    public static String get(String s) { return decode(s); }
}
