/*
 * A Scene2D click listener that flips the held HUD's button visibility on each click, passing the
 * negation of its current buttonsVisible flag.
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ToggleMenuListener extends ClickListener {
    public final GameHud menu;

    public ToggleMenuListener(GameHud menu, WorldState access) {
        this.menu = menu;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        this.menu.setButtonsVisible(!this.menu.buttonsVisible);
    }
}
