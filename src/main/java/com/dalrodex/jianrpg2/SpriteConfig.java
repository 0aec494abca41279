/*
 * Holds the hero's map sprite settings as plain mutable fields. Each setter stores its value as
 * given, and the getters read the values back under the names their callers use: move, idle and
 * action prefixes, frame counts and background. Nothing is checked or copied, so a null passed in
 * is returned as null.
 */
package com.dalrodex.jianrpg2;

import android.graphics.Bitmap;

/**
 * The hero's sprite on the map, for HintPanel: the name prefixes of the walking, standing and aiming
 * frames, how many frames the standing and walking cycles have, and the shadow bitmap drawn under
 * the hero.
 */
public final class SpriteConfig {
    /**
     * The three prefixes start non-null, so a getter called before its setter still returns a
     * string.
     */
    private String name = "";
    private String tag = "";
    private String style = "";
    /**
     * Starts at 1 and backs both getIdleFrameCount and getMoveFrameCount, so setting it changes
     * both cycles at once.
     */
    private int frameCount = 1;
    private int frameDelay;
    private Object sprite;
    private Bitmap bitmap;

    /** Name prefix of the walking frames. */
    public void setName(String name) {
        this.name = name;
    }

    /** Name prefix of the standing frames. */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Name prefix of the aiming frames. */
    public void setStyle(String style) {
        this.style = style;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public void setSprite(Object sprite) {
        this.sprite = sprite;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getMovePrefix() {
        return name;
    }

    public String getIdlePrefix() {
        return tag;
    }

    public String getActionPrefix() {
        return style;
    }

    public int getIdleFrameCount() {
        return frameCount;
    }

    public int getMoveFrameCount() {
        return frameCount;
    }

    public Object getSprite() {
        return sprite;
    }

    /** The shadow drawn under the hero. */
    public Bitmap getBackground() {
        return bitmap;
    }
}
