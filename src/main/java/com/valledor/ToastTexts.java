/*
 * Returns the string it is given, unchanged.
 */
package com.valledor;

// Decoder of hidden texts; its scheme is not in the source, so the text is handed back as it is.
public final class ToastTexts {
    public static String decode(String s) {
        return s;
    }
}
