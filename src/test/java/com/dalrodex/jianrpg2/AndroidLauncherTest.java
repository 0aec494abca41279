package com.dalrodex.jianrpg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.valledor.BattleGroup;
import com.valledor.GameContext;
import com.valledor.GameScreen;
import com.valledor.GridSize;
import com.valledor.MessageEvent;
import com.valledor.ZoneState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    /** The game data loaded as the launcher loads it, with the hero standing on the start map. */
    static GameContext gameOnTheStartMap() {
        ShusanApplication app = ShusanApplication.getInstance();
        app.init();
        GameContext g = app.getGameContext();
        g.save.player = new ZoneState(0, "startmap", new GridSize(10, 10), new MessageEvent[0], new BattleGroup[0], false);
        g.save.database.position.set(2, 3);
        g.save.database.setName("阿飞");
        g.save.database.mp.set(100, 60);
        return g;
    }

    @Test
    public void runsTheMapForFramesWithTheHudAndEndsWhenLeft() {
        GameContext g = gameOnTheStartMap();
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher launcher = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(launcher.game.getScreen() instanceof GameScreen);
        assertTrue(Gdx.graphics.getFrameId() > 30);
        GameScreen screen = (GameScreen) launcher.game.getScreen();
        assertTrue(((SpriteBatch) screen.hud.stage.getBatch()).totalRenderCalls > 0);
        assertEquals("阿飞", screen.hud.titleLabel.getText().toString());
        assertEquals("60100", screen.hud.statsLabel.getText().toString());
        // The hero stands on the saved tile (2,3) of the 10-row map, in map pixels, after the physics steps.
        assertEquals(2 * 32f, launcher.game.worldState.position.x, 0.01f);
        assertEquals((10 - 3) * 32f, launcher.game.worldState.position.y, 0.01f);

        launcher.finish();
        controller.pause().stop().destroy();
        long frames = Gdx.graphics.getFrameId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(frames, Gdx.graphics.getFrameId());
        assertTrue(!g.save.stats.loading);
    }
}
