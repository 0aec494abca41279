/*
 * A Scene2D click listener that forwards every click to the game obtained from the held HUD as
 * menu action 4.
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class MenuClickListener extends ClickListener {
    public final GameHud menu;

    public MenuClickListener(GameHud menu, WorldState access) {
        this.menu = menu;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        GameHud.getGame(this.menu).handleMenuAction(4);
    }
}
