/*
 * Robolectric tests that drive the libGDX launcher activity. Each test builds the game data
 * through ShusanApplication, starts AndroidLauncher, then moves the main looper's clock forward so
 * frames render and physics steps run. Input goes through the HUD's scene2d stage: tap turns a
 * stage point into a screen point and sends a touch down and up, and sideButton takes its buttons
 * from the first actor whose class is exactly Table. Assertions read the shared GameContext, the
 * launcher's game world state and the shadow activity's queue of started intents.
 * gameOnTheStartMap must therefore run before the launcher is built, so the launcher starts from
 * the values it sets.
 */
package com.dalrodex.jianrpg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dalrodex.jianrpg2.activity.HeroinfoActivity;
import com.dalrodex.jianrpg2.activity.LoadSaveActivity;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.AppFlags;
import com.valledor.BattleGroup;
import com.valledor.GameContext;
import com.valledor.GameHud;
import com.valledor.GameScreen;
import com.valledor.GridSize;
import com.valledor.MessageEvent;
import com.valledor.Mover;
import com.valledor.Rules;
import com.valledor.ZoneState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    /** The game data loaded as the launcher loads it, with the hero standing on the start map. */
    static GameContext gameOnTheStartMap() {
        // init() runs before the context is read, so the save and stores are loaded as the
        // launcher loads them; the lines below then overwrite the player zone and hero values on
        // that shared context.
        ShusanApplication app = ShusanApplication.getInstance();
        app.init();
        GameContext g = app.getGameContext();
        // A 10x10 zone named startmap with no message events and no battle groups, so nothing on
        // the map starts a talk or a fight during the frames.
        g.save.player = new ZoneState(0, "startmap", new GridSize(10, 10), new MessageEvent[0], new BattleGroup[0], false);
        g.save.database.position.set(2, 3);
        g.save.database.setName("阿飞");
        // mp.set(100, 60) is what the stats label later shows as 60 followed by 100.
        g.save.database.mp.set(100, 60);
        return g;
    }

    @Test
    public void runsTheMapForFramesWithTheHudAndEndsWhenLeft() {
        GameContext g = gameOnTheStartMap();
        // setup() takes the activity through create, start, resume and visible, which starts the
        // game loop on the shadowed main looper.
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher launcher = controller.get();
        // Frames advance only when the main looper's clock moves, so this idle second renders the
        // first screen and runs its physics; the next asserts expect more than 30 frames from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(launcher.game.getScreen() instanceof GameScreen);
        assertTrue(Gdx.graphics.getFrameId() > 30);
        GameScreen screen = (GameScreen) launcher.game.getScreen();
        // totalRenderCalls counts the batch's flushes, so a value above zero shows the HUD stage
        // was drawn and not only built.
        assertTrue(((SpriteBatch) screen.hud.stage.getBatch()).totalRenderCalls > 0);
        assertEquals("阿飞", screen.hud.titleLabel.getText().toString());
        // The stats label joins the two mp values with nothing between them, so set(100, 60) reads
        // as 60100.
        assertEquals("60100", screen.hud.statsLabel.getText().toString());
        // The hero stands on the saved tile (2,3) of the 10-row map, in map pixels, after the physics steps.
        assertEquals(2 * 32f, launcher.game.worldState.position.x, 0.01f);
        // Rows count from the top of the save but y counts from the bottom: row 3 of 10 rows is
        // (10 - 3) * 32 = 224 pixels up, while x is 2 * 32 = 64.
        assertEquals((10 - 3) * 32f, launcher.game.worldState.position.y, 0.01f);

        // The activity is finished and then taken through pause, stop and destroy. Another idle
        // second must then add no frames, which shows the render loop stopped with it.
        launcher.finish();
        controller.pause().stop().destroy();
        long frames = Gdx.graphics.getFrameId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(frames, Gdx.graphics.getFrameId());
        // Leaving the map must not leave the save marked as loading.
        assertTrue(!g.save.stats.loading);
    }

    /** Runs the launcher as the program starts it, for a second of frames. */
    private static AndroidLauncher launcherOnTheStartMap() {
        // Same setup, but the hero moves to tile (4,3), so x starts at 4 * 32 = 128; the movement
        // test measures from that value.
        gameOnTheStartMap().save.database.position.set(4, 3); // clear of the map's walls and its event line
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return launcher;
    }

    /** A tap as a finger gives it: down and up on the screen point over the given point of the HUD. */
    private static void tap(GameHud hud, Vector2 point) {
        // Stage and screen y axes point opposite ways, so the point is converted first; touchDown
        // and touchUp take screen coordinates, with pointer 0.
        Vector2 at = hud.stage.stageToScreenCoordinates(point);
        hud.stage.touchDown((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
        hud.stage.touchUp((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
    }

    /** The middle of a button of the HUD's side column (rows: E, A, B, C, F, G, D). */
    private static Vector2 sideButton(GameHud hud, int row) {
        for (Actor actor : hud.stage.getActors()) {
            // The exact class check skips Table subclasses such as Window and takes the first
            // plain Table as the side column. Rows index its children in order, so 6 is D and 0 is
            // E.
            if (actor.getClass() == Table.class) {
                Actor button = ((Table) actor).getChildren().get(row);
                // The button's centre in local coordinates, turned into stage coordinates so that
                // tap can convert it on to the screen.
                return button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
            }
        }
        // Reached when the stage holds no plain Table, which fails the calling test instead of
        // tapping nowhere.
        throw new AssertionError("no button column");
    }

    @Test
    public void theHudsButtonsShowTheSideColumnSwitchTheSoundAndPushTheHero() {
        AndroidLauncher launcher = launcherOnTheStartMap();
        GameHud hud = ((GameScreen) launcher.game.getScreen()).hud;
        ShusanApplication app = ShusanApplication.getInstance();

        // D toggles the side column: this tap shows it, and the third tap below hides it again.
        tap(hud, sideButton(hud, 6)); // D
        assertTrue(hud.buttonsVisible);
        // The sound flag is read before the tap, so the check holds whichever way it starts.
        boolean sound = app.soundOn;
        tap(hud, sideButton(hud, 0)); // E
        assertEquals(!sound, app.soundOn);
        tap(hud, sideButton(hud, 6));
        assertFalse(hud.buttonsVisible);

        // The tap sets velocity x to -2 and the state to DRAG at once, before any frame runs.
        tap(hud, new Vector2(40, 40)); // the D-pad's left button
        assertEquals(-2f, launcher.game.worldState.velocity.x, 0.001f);
        assertEquals(Mover.MoveState.DRAG, launcher.game.worldState.state);
        // From x = 128, half a second at 100 pixels a second gives 128 - 50 = 78, which is checked
        // within 4 pixels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // half a second at 100 pixels a second: the physics steps keep time with the clock
        assertEquals(4 * 32f - 50f, launcher.game.worldState.position.x, 4f);
        tap(hud, new Vector2(30, 2)); // the context button, under the D-pad, stops a moving hero where it stands
        assertEquals(Mover.MoveState.IDLE, launcher.game.worldState.state);
        assertEquals(0f, launcher.game.worldState.velocity.x, 0);
        // The stopped x is kept so that a further half second can show the hero drifts no more
        // than 2 pixels.
        float stopped = launcher.game.worldState.position.x;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(stopped, launcher.game.worldState.position.x, 2f);
        // Up gives a positive y velocity because stage y grows upward.
        tap(hud, new Vector2(120, 120)); // the D-pad's up button
        assertEquals(2f, launcher.game.worldState.velocity.y, 0.001f);
    }

    @Test
    public void disposingTheMapScreenAndItsHudFreesTheirTextures() {
        GameScreen screen = (GameScreen) launcherOnTheStartMap().game.getScreen();
        // The screen and its HUD are disposed separately. A texture handle of 0 afterwards shows
        // the GL texture was released, and this is checked both for the HUD's own texture and for
        // the one behind the up button's drawable.
        screen.dispose();
        screen.hud.dispose();
        assertEquals(0, screen.hud.texture1.getTextureObjectHandle());
        assertEquals(0, ((TextureRegionDrawable) screen.hud.upImage.getDrawable()).getRegion().getTexture().getTextureObjectHandle());
    }

    @Test
    public void theItemButtonListsTheQuickItemsAndARowUsesItsItem() {
        GameContext g = gameOnTheStartMap();
        // The potion entry is added before the launcher starts, with AppFlags.hash of the hero's
        // seed joined to the item id as its check value, the same way HeroScreensTest gives items.
        g.save.database.classSpec.addEntry(g.itemStore.get("potion1"), 2, g, AppFlags.hash(g.save.database.seed + "potion1"));
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GameHud hud = ((GameScreen) launcher.game.getScreen()).hud;

        tap(hud, sideButton(hud, 5)); // G
        // idle() runs the posted work, so the list view is shown before its visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.quickItems.getVisibility());
        // Row 0 is built straight from the adapter without layout; its name view is the one that
        // takes the click.
        View row = launcher.quickItems.getAdapter().getView(0, null, launcher.quickItems);
        TextView name = row.findViewById(R.id.pujhdes02);
        assertEquals(g.itemStore.get("potion1").item.name, name.getText().toString());
        name.performClick();
        // Two potions were added, so using one leaves a count of 1.
        assertEquals(1, g.save.database.classSpec.countOf("potion1"));
    }

    /** The tab that the hero screen opened last is asked to show. */
    private static int heroTab(ShadowActivity launcher) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // started screen in order; -1 comes back when no tab extra was put.
        Intent started = launcher.getNextStartedActivity();
        assertEquals(HeroinfoActivity.class.getName(), started.getComponent().getClassName());
        return started.getIntExtra(HeroinfoActivity.EXTRA_TAB, -1);
    }

    @Test
    public void theScreenButtonsOpenTheHeroScreenAtTheirTabsAndTheSaveScreenSavesToTheChosenSlot() {
        AndroidLauncher launcher = launcherOnTheStartMap();
        GameHud hud = ((GameScreen) launcher.game.getScreen()).hud;
        ShadowActivity shadow = shadowOf(launcher);
        // Drains every intent already started, including the one sent by the start's save check,
        // so heroTab later reads only what the taps start.
        while (shadow.getNextStartedActivity() != null) { } // the start's save check asks for a restart

        // Stage point (30,2) is the context button; with nothing to do on the tile, it opens the
        // hero screen at tab 0.
        tap(hud, new Vector2(30, 2)); // the context button, nothing to do on the tile: screen 1
        assertEquals(0, heroTab(shadow));
        tap(hud, sideButton(hud, 6)); // D shows the side column
        tap(hud, sideButton(hud, 1)); // A: screen 5
        // Buttons number the screens from 1 and tabs count from 0: screen 5 is tab 4, screen 2 is
        // tab 1 and screen 4 is tab 3.
        assertEquals(4, heroTab(shadow));
        tap(hud, sideButton(hud, 2)); // B: screen 2
        assertEquals(1, heroTab(shadow));
        tap(hud, sideButton(hud, 3)); // C: screen 4
        assertEquals(3, heroTab(shadow));

        tap(hud, sideButton(hud, 4)); // F: screen 6, the save screen
        // The save screen is started for a result, so it shows up in the for-result queue rather
        // than the plain started queue.
        ShadowActivity.IntentForResult save = shadow.getNextStartedActivityForResult();
        assertEquals(LoadSaveActivity.class.getName(), save.intent.getComponent().getClassName());
        // The result is fed back as if the player picked slot 3, under the key Rules.text returns;
        // the launcher must then write a save to that slot.
        shadow.receiveResult(save.intent, Activity.RESULT_OK, new Intent().putExtra(Rules.text(""), 3));
        assertTrue(Savegames.listSaveSlots(launcher).contains(3));

        launcher.game.gameConfig.stats.paused = true; // in a fight the pause button shows: screen 3
        // A tenth of a second of frames lets the HUD pick up the pause flag and show the pause
        // button before it is tapped at (30,95).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(hud, new Vector2(30, 95));
        // Screen 3 maps to tab 2.
        assertEquals(2, heroTab(shadow));
    }
}
