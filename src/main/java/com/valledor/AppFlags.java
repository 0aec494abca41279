package com.valledor;

/**
 * Hash helpers used to tag values that are checked later.
 */
public final class AppFlags {
    /** The online screens are shut (the hero tab's guai and dashi buttons stay disabled). */
    public static boolean locked;
    /** Set when a check failed: the same buttons stay disabled. */
    public static boolean disabled;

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
