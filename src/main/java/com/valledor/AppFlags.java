/*
 * Holds process-wide static flags and two expected ints, with getters, plus three hash helpers.
 * md5Short, hash and formatKey all call EventChecker.md5Short, so one input gives the same string
 * from any of the three. BagEntry compares its tokens against hash.
 */
package com.valledor;

/**
 * Hash helpers used to tag values that are checked later.
 */
public final class AppFlags {
    /** The online screens are shut (the hero tab's guai and dashi buttons stay disabled). */
    public static boolean locked;
    /** Set when a check failed: the same buttons stay disabled. */
    public static boolean disabled;

    /**
     * The values the cloud coin rows must carry before the online screens trust them: shusan's qita and
     * Paihang's shusanbi. They are not in the source; 0 (a row where they were never set) until set.
     */
    public static int maxLevel;
    public static int expectedShusanbi;

    private AppFlags() {
    }

    public static int getMaxLevel() {
        return maxLevel;
    }

    public static int expectedShusanbi() {
        return expectedShusanbi;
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
