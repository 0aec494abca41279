/*
 * A mutable grid cell whose x and y callers change in place through set and copyFrom. Value
 * comparison goes through equalsPoint, because equals and hashCode are Object's and compare
 * identity. decode and decodeString return their argument unchanged.
 */
package com.valledor;

/**
 * A cell position on the map grid.
 */
public final class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point other) {
        this(other.x, other.y);
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void copyFrom(Point other) {
        set(other.x, other.y);
    }

    /**
     * A null argument gives false rather than throwing.
     */
    public boolean equalsPoint(Point other) {
        return other != null && other.x == x && other.y == y;
    }

    @Override
    public String toString() {
        // Example: (3,5) prints as "3,5".
        return x + "," + y;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
