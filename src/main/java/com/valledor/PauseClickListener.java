package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A {@link ClickListener} that switches to screen 3 while the game is paused.
 */
public class PauseClickListener extends ClickListener {
  public final GameHud owner;

  public PauseClickListener(GameHud owner, WorldState state) {
    this.owner = owner;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    if (GameHud.getGame(owner).gameConfig.stats.paused) {
      GameHud.getGame(owner).handleMenuAction(3);
    }
  }
}
