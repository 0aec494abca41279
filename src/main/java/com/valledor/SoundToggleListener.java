package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dalrodex.jianrpg2.ShusanApplication;

public class SoundToggleListener extends ClickListener {

    public final GameHud owner;

    public SoundToggleListener(GameHud owner) {
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        ShusanApplication.getInstance().musicEnabled = !ShusanApplication.getInstance().musicEnabled;
        if (ShusanApplication.getInstance().musicEnabled) {
            GameHud.getGame(owner).sounds.backgroundMusic.play();
        } else {
            GameHud.getGame(owner).sounds.backgroundMusic.pause();
        }
    }
}
