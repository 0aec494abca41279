/*
 * Each click flips the global soundOn flag on the application singleton, then plays or pauses the
 * world's ambient sound to match the new value.
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dalrodex.jianrpg2.ShusanApplication;

public class SoundToggleListener extends ClickListener {

    /**
     * The HUD is used only to reach the game through GameHud.getGame.
     */
    public final GameHud owner;

    public SoundToggleListener(GameHud owner, WorldState state) {
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        ShusanApplication.getInstance().soundOn = !ShusanApplication.getInstance().soundOn;
        if (ShusanApplication.getInstance().soundOn) {
            GameHud.getGame(owner).worldState.ambientSound.play();
        } else {
            GameHud.getGame(owner).worldState.ambientSound.pause();
        }
    }
}
