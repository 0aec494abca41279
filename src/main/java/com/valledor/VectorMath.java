/*
 * Static helpers for plane vectors.
 */
package com.valledor;

import com.badlogic.gdx.math.Vector2;

/** Plane geometry the libGDX map's touch handling uses. */
public final class VectorMath {
    private VectorMath() {
    }

    /** The direction from one point to another, in degrees counter-clockwise from the x axis. */
    public static float angleBetween(Vector2 from, Vector2 to) {
        // atan2 takes y first: from (0,0) to (0,1) gives 90 and to (-1,0) gives 180, with results
        // from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x));
    }

    public static float length(float x, float y) {
        // length(3, 4) is 5; the square root is taken in double and the result is cast back to
        // float.
        return (float) Math.sqrt(x * x + y * y);
    }
}
