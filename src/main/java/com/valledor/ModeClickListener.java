package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A {@link ClickListener} that acts on the hero's tile according to the current mode. While moving it
 * stops the hero; in any other unhandled mode it switches to screen 1.
 */
public class ModeClickListener extends ClickListener {
  public final GameHud owner;

  public ModeClickListener(GameHud owner, Mode nullModeInstance) {
    this.owner = owner;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {

    if (GameHud.getGame(owner).state.mode == Mode.Kind.ENCOUNTER) {
      Encounter stinfo = GameHud.getGame(owner).session.zone.findNpcAt(GameHud.getTilePos(owner));
      if (stinfo != null && !stinfo.isClosed()) {
        GameHud.getGame(owner).actions.battles.start(stinfo, GameHud.getTilePos(owner));
        return;
      }
    } else if (GameHud.getGame(owner).state.mode == Mode.Kind.NPC) {

      SaveState obj = GameHud.getGame(owner).world.zones.current.findNearbyEncounter(GameHud.getTilePos(owner));
      if (obj != null && obj.hasChanges()) {
        GameHud.getGame(owner).actions.saves.confirm(obj);
        return;
      }
    } else if (GameHud.getGame(owner).state.mode == Mode.Kind.REST) {

      MessageEvent evt = GameHud.getGame(owner).world.zones.current.findTriggerAt(GameHud.getTilePos(owner));
      if (evt != null && evt.type == MessageEvent.TriggerType.rest) {
        GameHud.getGame(owner).actions.battles.showEvent(evt);
        return;
      }
    } else {
      if (GameHud.getGame(owner).state.mode == Mode.Kind.MOVING) {
        GameHud.getGame(owner).state.mode = Mode.Kind.IDLE;

        GameHud.getGame(owner).state.body.setLinearVelocity(0f, 0f);
        GameHud.getGame(owner).state.position.x = 0;
        GameHud.getGame(owner).state.position.y = 0;
        GameHud.getLowerStyle(owner).up = GameHud.getSkin(owner).getDrawable( ConstantsG.get(""));
        GameHud.getLowerStyle(owner).down = GameHud.getSkin(owner).getDrawable( ConstantsA.get(""));
        return;
      }
      GameHud.getGame(owner).changeScreen(1);
    }
  }
}
