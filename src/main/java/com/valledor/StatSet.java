/*
 * An immutable holder of three ints read through getters; its two static helpers return their
 * argument unchanged.
 */
package com.valledor;

/**
 * The level, speed and defense a StatBundle gives.
 */
public final class StatSet {
    private final int level;
    private final int speed;
    private final int defense;

    public StatSet(int level, int speed, int defense) {
        this.level = level;
        this.speed = speed;
        this.defense = defense;
    }

    /**
     * Both helpers ignore the fields, so they can be called without an instance.
     */
    public static String decodeString(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public int getLevel() {
        return level;
    }

    public int getSpeed() {
        return speed;
    }

    public int getDefense() {
        return defense;
    }
}
