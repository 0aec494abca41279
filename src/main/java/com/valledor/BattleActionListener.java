package com.valledor;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class BattleActionListener extends ClickListener {
	public final GameHud screen;

	public BattleActionListener(GameHud screen, PlayerEntity entity) {
		this.screen = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		(GameHud.getGame(screen)).player.elapsed = 0;
		if (GameHud.getGame(screen).ui.menu.open) {
			if (GameHud.getGame(screen).ui.menu.selected!=null) {
				if (screen.finished) {
					GameHud.getGame(screen).menu.panel.setVisible(true);
					GameHud.getGame(screen).player.state = PlayerEntity.State.ACTIVE;
					screen.finished = false;
				} else {
					screen.finished = true;
				}
			}
		} else {
			Body body = (GameHud.getGame(screen)).player.body;
			float vx = 0;
			float vy = 100;
			body.setLinearVelocity(vx, vy);
			(GameHud.getGame(screen)).player.position.x = vx * 0.02f;
			(GameHud.getGame(screen)).player.position.y = vy * 0.02f;
			GameHud.getGame(screen).player.state = PlayerEntity.State.ACTIVE;
		}
	}
}
