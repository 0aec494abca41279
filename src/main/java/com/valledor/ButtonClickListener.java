/*
 * A scene2d click listener that, on every click, gets the game through the HUD it was built with
 * and passes menu action code 6 to handleMenuAction.
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ButtonClickListener extends ClickListener {

    public final GameHud screen;

    public ButtonClickListener(GameHud hud, WorldState target) {
        this.screen = hud;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        GameHud.getGame(screen).handleMenuAction(6);
    }
}
