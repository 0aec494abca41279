/*
 * Parses an integer from text and falls back to a given default when that fails, and it cannot be
 * instantiated.
 */
package com.dalrodex.jianrpg2;

/**
 * Number parsing that falls back to a default.
 */
public final class ParseUtils {

    private ParseUtils() {
    }

    /** The integer written in {@code s}, or {@code fallback} when {@code s} is null, empty or not a number. */
    public static int parse(String s, int fallback) {
        if (s == null || s.length() == 0) {
            return fallback;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. "4x" and values beyond the int
            // range, such as "99999999999", throw here and so return fallback.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
