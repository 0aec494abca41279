/*
 * Routes a click by the world's movement state, looking up what stands on the hero's tile. When
 * blocked, it engages an NPC encounter there that is not closed. When attacking, it opens nearby
 * loot that has changes. When moving, it shows a rest message. If a lookup finds nothing suitable,
 * the click does nothing at all. Only the remaining states reach the last branch, where a drag is
 * stopped and any other state opens menu action 1.
 */
package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A {@link ClickListener} that acts on the hero's tile according to the current mode. While moving it
 * stops the hero; in any other unhandled mode it switches to screen 1.
 */
public class ModeClickListener extends ClickListener {
  public final GameHud owner;

  public ModeClickListener(GameHud owner, WorldState state) {
    this.owner = owner;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {

    if (GameHud.getGame(owner).worldState.state == Mover.MoveState.BLOCKED) {
      Encounter encounter = GameHud.getGame(owner).saveManager.findNpcAt(GameHud.getTilePos(owner));
      if (encounter != null && !encounter.isClosed()) {
        GameHud.getGame(owner).session.battle.engage(encounter, GameHud.getTilePos(owner));
        return;
      }
    } else if (GameHud.getGame(owner).worldState.state == Mover.MoveState.ATTACKING) {

      SaveState loot = GameHud.getGame(owner).saveManager.findNearbyEncounter(GameHud.getTilePos(owner));
      if (loot != null && loot.hasChanges()) {
        GameHud.getGame(owner).showLoot(loot);
        return;
      }
    } else if (GameHud.getGame(owner).worldState.state == Mover.MoveState.MOVING) {

      MessageEvent evt = GameHud.getGame(owner).saveManager.findTriggerAt(GameHud.getTilePos(owner));
      if (evt != null && evt.kind == EventKind.REST) {
        GameHud.getGame(owner).session.battle.showMessage(evt);
        return;
      }
    } else {
      if (GameHud.getGame(owner).worldState.state == Mover.MoveState.DRAG) {
        GameHud.getGame(owner).worldState.state = Mover.MoveState.IDLE;

        // The physics body and the stored velocity are zeroed together, so they agree after the
        // stop.
        GameHud.getGame(owner).worldState.body.setLinearVelocity(0f, 0f);
        GameHud.getGame(owner).worldState.velocity.x = 0;
        GameHud.getGame(owner).worldState.velocity.y = 0;
        GameHud.getLowerStyle(owner).up = GameHud.getSkin(owner).getDrawable( ConstantsG.get(""));
        GameHud.getLowerStyle(owner).down = GameHud.getSkin(owner).getDrawable( ConstantsA.get(""));
        // This return keeps a stopped drag from also triggering menu action 1.
        return;
      }
      GameHud.getGame(owner).handleMenuAction(1);
    }
  }
}
