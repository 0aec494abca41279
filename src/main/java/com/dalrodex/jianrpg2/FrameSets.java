/*
 * Keeps the map view's shared animation frame sets as constants and cannot be instantiated.
 */
package com.dalrodex.jianrpg2;

/**
 * The animation frame sets of the map view.
 */
public final class FrameSets {
    /** The marker drawn over the target of the hero's aim in a fight. */
    public static final AnimationOwner HINT = new AnimationOwner("hint");

    private FrameSets() {
    }
}
