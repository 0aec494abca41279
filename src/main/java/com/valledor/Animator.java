/*
 * A cell rectangle whose three position names share a single Point, so moving that Point moves all
 * three. Bounds are half-open: x runs from position.x to position.x + width − 1. The class also
 * has six static helpers that return their String argument unchanged.
 */
package com.valledor;

/**
 * A rectangle of map cells: its top left cell and its size. The callers name the top left cell
 * position, origin or point; all three are the same Point.
 */
public final class Animator {
    public final Point position;
    public final Point origin;
    public final Point point;
    public final GridSize size;

    public Animator(Point position, GridSize size) {
        this.position = position;
        this.origin = position;
        this.point = position;
        // The Point is shared, not copied, so a change made through position is also seen through
        // origin and point.
        this.size = size;
    }

    /** A rectangle of the given size at (0, 0); its position is set afterwards. */
    public Animator(GridSize size) {
        this(new Point(), size);
    }

    public static String getText(String s) {
        return s;
    }

    public static String decrypt(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String get(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }

    public static String getLabel(String s) {
        return s;
    }

    /**
     * Half-open test: for position (2, 3) and size 4 by 2, x 2 to 5 and y 3 to 4 are inside, but x
     * 6 is not.
     */
    public boolean contains(Point p) {
        return p.x >= position.x && p.x < position.x + size.width
                && p.y >= position.y && p.y < position.y + size.height;
    }

    /** True when p lies on one of the rectangle's cells. */
    public boolean collidesWith(Point p) {
        return contains(p);
    }

    /** True when p lies inside the rectangle or on a cell next to it, diagonals included. */
    public boolean covers(Point p) {
        // Widens each side by one cell: for position (2, 3) and size 4 by 2, x runs from 1 to 6
        // and y from 2 to 5.
        return p.x >= position.x - 1 && p.x <= position.x + size.width
                && p.y >= position.y - 1 && p.y <= position.y + size.height;
    }

    public boolean intersects(Animator other) {
        // The comparisons are strict, so rectangles that only share an edge do not intersect. For
        // example, x 0 with width 2 and x 2 with width 1 give false.
        return position.x < other.position.x + other.size.width && other.position.x < position.x + size.width
                && position.y < other.position.y + other.size.height && other.position.y < position.y + size.height;
    }

    public Point center() {
        // Integer division rounds down, so a 3 by 2 rectangle at (0, 0) has its centre at (1, 1).
        return new Point(position.x + size.width / 2, position.y + size.height / 2);
    }

    /** The cell of the rectangle that lies nearest to p. */
    public Point nextStep(Point p) {
        // Clamps each coordinate into the rectangle: for position (2, 3), size 4 by 2 and p (10,
        // 0) the result is (5, 3).
        int x = Math.max(position.x, Math.min(p.x, position.x + size.width - 1));
        int y = Math.max(position.y, Math.min(p.y, position.y + size.height - 1));
        return new Point(x, y);
    }
}
