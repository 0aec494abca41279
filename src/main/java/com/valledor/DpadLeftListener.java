/*
 * Handles the left pad button: facing becomes 3 on every click. While paused, clicks matter only
 * with a pending task, where finished records a first click and the next click restores the
 * buttons; otherwise the body gets velocity (-100, 0).
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class DpadLeftListener extends ClickListener {
    public final GameHud screen;

    public DpadLeftListener(GameHud hud, final WorldState movement) {
        super();
        this.screen = hud;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        GameHud.getGame(screen).worldState.facing = 3;
        if (GameHud.getGame(screen).gameConfig.stats.paused) {
            // First click on a target arms the action, the second one confirms it.
            if (GameHud.getGame(screen).gameConfig.stats.pendingTask != null) {
                // The second click also resets finished, so the next pending task again needs two
                // clicks.
                if (screen.finished) {
                    screen.setButtonsVisible(true);
                    GameHud.getGame(screen).worldState.state = Mover.MoveState.DRAG;
                    screen.finished = false;
                    return;
                }
                screen.finished = true;
                return;
            }
        } else {
            GameHud.getGame(screen).worldState.body.setLinearVelocity(-100, 0);
            // Mirrored at 0.02 scale: -100 * 0.02 = -2 on x, and 0 on y.
            GameHud.getGame(screen).worldState.velocity.x = -100 * 0.02f;
            GameHud.getGame(screen).worldState.velocity.y = 0 * 0.02f;
            GameHud.getGame(screen).worldState.state = Mover.MoveState.DRAG;
        }
    }
}
