/*
 * Derives per-frame timing from a frame list and a total duration split evenly by integer
 * division: 1000 over 3 frames gives frameDuration 333 and lastFrameIndex 2.
 */
package com.valledor;

public final class FloatingTextSpec {
    public final int[] frames;
    public final int lastFrameIndex;

    public final int frameCount;
    public final int frameDuration;
    public final int colour;

    public FloatingTextSpec(int[] frames, int duration, int colour) {
        this.frames = frames;
        this.colour = colour;
        this.frameCount = this.frames.length;
        this.lastFrameIndex = this.frameCount - 1;
        // Needs at least one frame and a duration of at least the frame count; otherwise a
        // division here or below throws ArithmeticException.
        this.frameDuration = duration / this.frameCount;
        int unused = 1000 / this.frameDuration;
    }
}
