/*
 * Holds the name of one animation frame set, fixed at construction.
 */
package com.dalrodex.jianrpg2;

/**
 * A set of animation frames that a FrameAnimation plays, named by FrameSets.
 */
public final class AnimationOwner {
    public final String name;

    public AnimationOwner(String name) {
        this.name = name;
    }
}
