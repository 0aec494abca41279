/*
 * Click listener for an action button that sends every click, ignoring where it landed, to the
 * game's menu handler with one fixed action code.
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ActionButtonListener extends ClickListener {
	public final GameHud screen;
	
	public ActionButtonListener(GameHud screen, WorldState entity) {
		this.screen = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		GameHud.getGame(screen).handleMenuAction(2);
	}
}
