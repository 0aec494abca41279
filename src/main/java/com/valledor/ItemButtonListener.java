/*
 * On a click, gets the game's context through GameHud.getGame, casts it to AndroidLauncher and
 * toggles its quick-item list, so each click flips the list.
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dalrodex.jianrpg2.AndroidLauncher;

/** The HUD's item button (G): shows or hides the launcher's quick-item list. */
public class ItemButtonListener extends ClickListener {
    public final GameHud hud;

    public ItemButtonListener(GameHud hud, WorldState state) {
        this.hud = hud;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        ((AndroidLauncher) GameHud.getGame(hud).getContext()).toggleQuickItems();
    }
}
