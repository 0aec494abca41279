/*
 * Click handler for a scene2d actor that takes the game from its owning HUD and asks it to run
 * menu action 5 on every click.
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ActionClickListener extends ClickListener {
   public final GameHud owner;

   public ActionClickListener(GameHud owner, WorldState state) {
      this.owner = owner;
   }

   @Override
   public void clicked(InputEvent event, float x, float y) {
      GameHud.getGame(this.owner).handleMenuAction(5);
   }
}
