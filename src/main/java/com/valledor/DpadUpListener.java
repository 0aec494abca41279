/*
 * Up pad button: facing 0, the paused two-click toggle on hud.finished when a task is pending,
 * otherwise an upward body velocity copied at 0.02 scale. Facing codes across the four pad
 * listeners are 0 up, 1 right, 2 down and 3 left.
 */
package com.valledor;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class DpadUpListener extends ClickListener {
	public final GameHud screen;

	public DpadUpListener(GameHud screen, WorldState entity) {
		this.screen = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		(GameHud.getGame(screen)).worldState.facing = 0;
		// Paused: only the confirm toggle may change, and the body keeps whatever velocity it had.
		if (GameHud.getGame(screen).gameConfig.stats.paused) {
			if (GameHud.getGame(screen).gameConfig.stats.pendingTask!=null) {
				if (screen.finished) {
					screen.setButtonsVisible(true);
					GameHud.getGame(screen).worldState.state = Mover.MoveState.DRAG;
					screen.finished = false;
				} else {
					screen.finished = true;
				}
			}
		} else {
			Body body = (GameHud.getGame(screen)).worldState.body;
			// vx and vy feed both the body and the stored copy, giving (0, 2) after scaling.
			float vx = 0;
			float vy = 100;
			body.setLinearVelocity(vx, vy);
			(GameHud.getGame(screen)).worldState.velocity.x = vx * 0.02f;
			(GameHud.getGame(screen)).worldState.velocity.y = vy * 0.02f;
			GameHud.getGame(screen).worldState.state = Mover.MoveState.DRAG;
		}
	}
}
