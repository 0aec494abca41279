/*
 * Process-wide static values: width and height stay zero until something writes them, and the
 * private constructor keeps the class from being instantiated.
 */
package com.valledor;

/**
 * The size of the map view in pixels, written when its surface is made, and the time the view's
 * render thread waits between two frames.
 */
public final class ScreenInfo {
    public static int width;
    public static int height;
    /** Milliseconds between two frames of the map view. */
    public static long frameInterval = 100;

    private ScreenInfo() {
    }
}
