package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class BoardClickListener extends ClickListener {

    public final GameHud tts;

    public BoardClickListener(GameHud hud, WorldState player) {
        this.tts = hud;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        GameHud.getGame(this.tts).worldState.facing = 2;
        if(GameHud.getGame(this.tts).gameConfig.stats.paused) {
            if(GameHud.getGame(this.tts).gameConfig.stats.pendingTask != null) {
                if(this.tts.finished) {
                    this.tts.setButtonsVisible(true);
                    GameHud.getGame(this.tts).worldState.state = Mover.MoveState.DRAG;
                    this.tts.finished = false;
                } else {
                    this.tts.finished = true;
                }
            }
        }else {
            GameHud.getGame(this.tts).worldState.body.setLinearVelocity(0f, -100f);
            GameHud.getGame(this.tts).worldState.velocity.x = 0f * 0.02f;
            GameHud.getGame(this.tts).worldState.velocity.y = -100f * 0.02f;
            GameHud.getGame(this.tts).worldState.state = Mover.MoveState.DRAG;
        }
    }
}
