package com.valledor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class BoardClickListener extends ClickListener {

    public final GameHud tts;

    public BoardClickListener(GameHud hud, Player player) {
        this.tts = hud;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        GameHud.getGame(this.tts).player.direction = 2;
        if(GameHud.getGame(this.tts).world.event.active) {
            if(GameHud.getGame(this.tts).world.event.target != null) {
                if(this.tts.finished) {
                    GameHud.getGame(this.tts).screen.controls.setEnabled(true);
                    GameHud.getGame(this.tts).player.state = Player.State.MOVING;
                    this.tts.finished = false;
                } else {
                    this.tts.finished = true;
                }
            }
        }else {
            GameHud.getGame(this.tts).player.body.setLinearVelocity(0f, -100f);
            GameHud.getGame(this.tts).player.velocity.x = 0f * 0.02f;
            GameHud.getGame(this.tts).player.velocity.y = -100f * 0.02f;
            GameHud.getGame(this.tts).player.state = Player.State.MOVING;
        }
    }
}
