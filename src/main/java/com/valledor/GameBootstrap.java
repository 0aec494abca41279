/*
 * Static-only helper whose single step has the context's BitmapLoader compute icon sizes from the
 * given Resources.
 */
package com.valledor;

import android.content.res.Resources;

/**
 * Readies the game data for play once a map has been entered.
 */
public final class GameBootstrap {
    private GameBootstrap() {
    }

    /** Sizes the icons that the map's panels draw to the display the map is shown on. */
    public static void init(GameContext context, Resources resources) {
        context.loader.computeIconSize(resources);
    }
}
