/*
 * A static helper with a private constructor; label returns its argument unchanged.
 */
package com.valledor;

/**
 * Hidden texts of the registries.
 */
public final class Texts {

    private Texts() {
    }

    public static String label(String s) {
        return s;
    }
}
