package com.valledor;

/**
 * Hash helpers used to tag values that are checked later.
 */
public final class AppFlags {
    private AppFlags() {
    }

    public static String md5Short(String input) {
        return EventChecker.md5Short(input);
    }

    public static String hash(String input) {
        return EventChecker.md5Short(input);
    }

    public static String formatKey(String input) {
        return EventChecker.md5Short(input);
    }
}
