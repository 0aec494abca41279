package com.valledor;

import com.badlogic.gdx.ScreenAdapter;

/** The libGDX game's first screen: on its first frame it opens the map (GameScreen). */
public class MenuScreen extends ScreenAdapter {
    private final MainGame game;

    public MenuScreen(MainGame game) {
        this.game = game;
    }

    @Override
    public void render(float delta) {
        game.setScreen(new GameScreen(game));
    }
}
