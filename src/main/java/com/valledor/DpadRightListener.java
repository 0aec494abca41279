/*
 * Right pad button: sets facing 1, then either steps the paused confirm toggle when a task is
 * pending or sends the body right at 100 and records velocity (2, 0).
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class DpadRightListener extends ClickListener {
    public final GameHud owner;

    public DpadRightListener(GameHud owner, WorldState gs) {
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        GameHud.getGame(owner).worldState.facing = 1;
        // While paused the body is never moved, and without a pending task nothing beyond facing
        // changes.
        if (GameHud.getGame(owner).gameConfig.stats.paused) {
            if (GameHud.getGame(owner).gameConfig.stats.pendingTask != null) {
                if (owner.finished) {
                    // Second click of a pair: the buttons come back, state becomes DRAG, and the
                    // toggle is reset for the next task.
                    owner.setButtonsVisible(true);
                    GameHud.getGame(owner).worldState.state = Mover.MoveState.DRAG;
                    owner.finished = false;
                } else {
                    owner.finished = true;
                }
            }

        } else {
            GameHud.getGame(owner).worldState.body.setLinearVelocity(100, 0);
            GameHud.getGame(owner).worldState.velocity.x = 100 * 0.02f;
            GameHud.getGame(owner).worldState.velocity.y = 0 * 0.02f;
            GameHud.getGame(owner).worldState.state = Mover.MoveState.DRAG;
        }
    }
}
