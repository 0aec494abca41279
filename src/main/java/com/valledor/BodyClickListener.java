package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class BodyClickListener extends ClickListener {
    public final GameHud screen;

    public BodyClickListener(GameHud hud, final Movement movement) {
        super();
        this.screen = hud;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        GameHud.getGame(screen).hero.facing = 3;
        if (GameHud.getGame(screen).world.selection.active) {
            // First click on a target arms the action, the second one confirms it.
            if (GameHud.getGame(screen).world.selection.target != null) {
                if (screen.finished) {
                    GameHud.getGame(screen).hud.buttonGroup.setVisible(true);
                    GameHud.getGame(screen).hero.mode = Movement.Mode.RESET;
                    screen.finished = false;
                    return;
                }
                screen.finished = true;
                return;
            }
        } else {
            GameHud.getGame(screen).hero.body.setLinearVelocity((float) -100, (float) 0);
            GameHud.getGame(screen).hero.moveVector.x = -100 * 0.02f;
            GameHud.getGame(screen).hero.moveVector.y = (float) 0 * 0.02f;
            GameHud.getGame(screen).hero.mode = Movement.Mode.RESET;
        }
    }
}
