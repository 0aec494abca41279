/*
 * A mutable holder whose fields start at defaults and may be overwritten by the code that reads
 * them; of these fields, only scale is filled from outside, by attach.
 */
package com.valledor;

import android.app.Activity;

/**
 * The screen settings that the game's views and controllers read: the user's scaling, how long battle
 * steps wait, and how freely the hero moves.
 */
public final class ScreenSettings {
    public float scale = 1f;
    public final Timer timer = new Timer(1000);
    /**
     * Field initializers run top to bottom, so timer already exists here; with its delay of 1000,
     * key is the text "1000".
     */
    public String key = timer.getDelay() + "";
    public long delayMs = 300;
    public int tolerance = 1;
    public int diagonalMode;
    /** How found loot is told on the map: 1 or 4 always, 5 only bags holding items, 2 never. */
    public int mode = 1;
    /** A double tap on an empty map cell does its action. */
    public boolean doubleTapEnabled = true;

    /** Takes the user's scaling from the activity's configuration (the system font scale). */
    public void attach(Activity activity) {
        // Replaces the default 1f with the system font scale, which is 1.0 at the normal setting;
        // the activity's resources must be available when this is called.
        scale = activity.getResources().getConfiguration().fontScale;
    }

    /** How long a battle step waits, in milliseconds. */
    public static final class Timer {
        private final int delay;

        public Timer(int delay) {
            this.delay = delay;
        }

        public int getDelay() {
            return delay;
        }
    }
}
