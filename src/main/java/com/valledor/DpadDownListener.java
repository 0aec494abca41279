/*
 * Down-button click handler: it turns the hero to facing 2. While paused with a pending task it
 * runs a two-click confirm through hud.finished; when not paused it starts the body moving down
 * and copies that speed, scaled, into worldState.velocity.
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class DpadDownListener extends ClickListener {

    public final GameHud hud;

    public DpadDownListener(GameHud hud, WorldState player) {
        this.hud = hud;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        GameHud.getGame(this.hud).worldState.facing = 2;
        // Paused with no pending task, only facing changes.
        if(GameHud.getGame(this.hud).gameConfig.stats.paused) {
            if(GameHud.getGame(this.hud).gameConfig.stats.pendingTask != null) {
                if(this.hud.finished) {
                    this.hud.setButtonsVisible(true);
                    GameHud.getGame(this.hud).worldState.state = Mover.MoveState.DRAG;
                    this.hud.finished = false;
                } else {
                    this.hud.finished = true;
                }
            }
        }else {
            GameHud.getGame(this.hud).worldState.body.setLinearVelocity(0f, -100f);
            // The stored velocity is the body's times 0.02, here (0, -2) from (0, -100).
            GameHud.getGame(this.hud).worldState.velocity.x = 0f * 0.02f;
            GameHud.getGame(this.hud).worldState.velocity.y = -100f * 0.02f;
            GameHud.getGame(this.hud).worldState.state = Mover.MoveState.DRAG;
        }
    }
}
