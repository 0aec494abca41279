package com.valledor;

public final class FrameAnimation2 {
    public final int[] frames;
    public final int lastFrameIndex;

    public final int frameCount;
    public final int frameDuration;
    public final int repeatCount;

    public FrameAnimation2(int[] iArr, int i, int i2) {
        this.frames = iArr;
        this.repeatCount = i2;
        this.frameCount = this.frames.length;
        this.lastFrameIndex = this.frameCount - 1;
        this.frameDuration = i / this.frameCount;
        int unused = 1000 / this.frameDuration;
    }
}
