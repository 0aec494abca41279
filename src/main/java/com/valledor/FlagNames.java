/*
 * Cannot be instantiated; value returns the exact reference passed, with null passing through.
 */
package com.valledor;

/** Holds hidden texts; the texts are not known, so value gives its input back unchanged. */
public final class FlagNames {
    private FlagNames() {
    }

    public static String value(String s) {
        return s;
    }
}
