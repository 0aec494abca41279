/*
 * Robolectric tests that start the launcher activity on the start map, then drive it by sending
 * touch events to the libGDX view and advancing the main looper. Each test begins with a fresh
 * game and launch; launchBeside ends that run and relaunches with a battle group next to the hero.
 * The assertions read the hero's WorldState, the saved position, the combat log, the HUD hint and
 * the Box2D body count.
 */
package com.dalrodex.jianrpg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.dalrodex.jianrpg2.activity.ConversationActivity;
import com.valledor.Animator;
import com.valledor.BattleGroup;
import com.valledor.GameContext;
import com.valledor.GameScreen;
import com.valledor.GridSize;
import com.valledor.MessageEvent;
import com.valledor.Point;
import com.valledor.WorldState;
import com.valledor.ZoneState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import com.valledor.Encounter;
import android.content.DialogInterface;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The hero on the shipped map (src/main/assets/startmap), driven as a player drags on the screen: walls on the
 * map's edges, and one polyline that is at once a wall, the event line (its text "1") and an NPC (its id "1").
 * The hero starts on tile (2,3), map pixels (64, 224).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherMapTest {
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    private WorldState hero;

    @Before
    public void start() {
        AndroidLauncherTest.gameOnTheStartMap();
        launch();
    }

    private void launch() {
        // collided is static, so it is reset before every launch to keep a value from an earlier
        // test from carrying over.
        ShusanApplication.collided = false;
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        // Half a second of looper time lets the activity create the game and its screen before
        // worldState is read.
        idle(0.5);
        hero = launcher.game.worldState;
    }

    @After
    public void end() {
        launcher.finish();
        // Takes the activity through the rest of its lifecycle, so the next launch starts after a
        // destroyed one.
        controller.pause().stop().destroy();
    }

    private static void idle(double seconds) {
        // Runs the main looper's queued and delayed work for this much simulated time, moving the
        // looper clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** Puts a finger on the screen dx pixels right of its centre, holds it there for the given time and lifts it. */
    private void drag(float dx, double seconds, Runnable whileHeld) {
        drag(dx, seconds, whileHeld, 0);
    }

    private void drag(float dx, double seconds, Runnable whileHeld, float dy) {
        View view = ((AndroidGraphics) launcher.getGraphics()).getView();
        // The coordinates are relative to the screen's centre, where the camera keeps the hero, so
        // a negative dx drags to the left.
        float x = Gdx.graphics.getWidth() / 2f + dx, y = Gdx.graphics.getHeight() / 2f + dy;
        // Both events take the current uptime, so the up event comes after the hold.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(seconds);
        // whileHeld runs while the finger is still down, so its checks see the hero as it is being
        // pushed.
        whileHeld.run();
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theHeroWalksLeftIntoTheWallAndStops() {
        // Tile x 2 times 32 pixels gives the starting 64.
        assertEquals(64f, hero.position.x, 0.5f);
        // The wall stops the hero at 32 + 12 = 44; at 100 pixels a second, the 20 pixels from 64
        // take well under the two seconds held.
        drag(-100, 2, () -> {
            // The left wall ends at x 32 and the hero's radius is 12: pushed on, it stays there.
            assertEquals(32f + hero.radius, hero.position.x, 1f);
            // Waiting another half second, still held, shows the hero staying against the wall.
            idle(0.5);
            assertEquals(32f + hero.radius, hero.position.x, 1f);
            assertEquals(224f, hero.position.y, 1f);
        });
        // x 44 falls in the tile from 32 to 64, so the saved tile is 1.
        assertEquals(1, launcher.game.gameConfig.database.position.x);
        // The wall is not the NPC, so touching it records no collision.
        assertFalse(ShusanApplication.collided);
    }

    @Test
    public void theHeroWalksRightIntoTheEventLineAndTheNpc() {
        GameScreen screen = (GameScreen) launcher.game.getScreen();
        // Checked first, so the later endsWith shows that this walk added the text.
        assertFalse(launcher.game.log.getText().contains("1"));
        // From 64 the hero covers 84 pixels and stops at 160 - 12 = 148, well within the two
        // seconds.
        drag(100, 2, () -> {
            // Stopped by the line at x 160.
            assertEquals(160f - hero.radius, hero.position.x, 1f);
        });
        // The event line's text went to the combat log and the HUD's hint.
        assertTrue(launcher.game.log.getText().endsWith("1"));
        // The HUD hint holds exactly the log's whole text.
        assertEquals(launcher.game.log.getText(), screen.hud.hintText);
        // The NPC's check ran: it is done (its type reads as the default), so the hero has met it.
        assertTrue(ShusanApplication.collided);
        assertEquals("1", hero.heroId);
        assertEquals(1f, hero.heroPosition.x, 0f);
    }

    /** Runs the map again with a group of the given kind on tile (3,3), beside the hero, and taps that tile. */
    private BattleGroup launchBeside(String kind) {
        // Ends the run started by @Before before setting up another game, so only one launcher is
        // running at a time.
        end();
        GameContext g = AndroidLauncherTest.gameOnTheStartMap();
        // The Animator places the group on tile (3,3) with a size of one tile.
        BattleGroup group = new BattleGroup(new Animator(new Point(3, 3), new GridSize(1, 1)), new ActorStats(1, 0),
                new ActorStats(1000, 1), new String[] {kind}, false, kind);
        // buildEncounter gets the break point registered for this kind in the fresh game's data.
        group.buildEncounter(new Point(3, 3), g.breakPoints.get(kind));
        // The saved zone is replaced before launch, so the 10 by 10 map loads with this single
        // group.
        g.save.player = new ZoneState(0, "startmap", new GridSize(10, 10), new MessageEvent[0], new BattleGroup[] {group}, false);
        launch();
        // The camera shows 800 map pixels from top to bottom, centred on the hero at (64, 224); tile (3,3) is
        // the square from (96, 224) to (128, 256).
        float scale = Gdx.graphics.getHeight() / 800f;
        // A short press 48 right and 16 up of the hero lands on (64 + 48, 224 + 16) = (112, 240),
        // the centre of tile (3,3).
        drag(48 * scale, 0.1, () -> { }, -16 * scale);
        return group;
    }

    @Test
    public void tappingATalkersTileOpensItsConversationAsTheMainScreenDoes() {
        launchBeside("villager");
        // Robolectric records started intents instead of launching them, so the conversation
        // request can be read here.
        Intent talk = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), talk.getComponent().getClassName());
    }

    @Test
    public void loadingTheMapAgainFreesTheSpritesOfTheMapBefore() {
        launchBeside("villager");
        Texture before = GameScreen.tileSprites.get(0).texture;
        // Setting pendingRefresh and then idling lets the screen load the map again.
        ShusanApplication.pendingRefresh = true;
        idle(0.1);
        // A disposed texture's handle reads 0, so the old sprite was freed, while the new first
        // sprite has a live handle.
        assertEquals(0, before.getTextureObjectHandle());
        assertTrue(GameScreen.tileSprites.get(0).texture.getTextureObjectHandle() != 0);
    }

    @Test
    public void theHeroDiesAndComesBackOnItsSavedTileOfTheMapLoadedAgain() {
        GameScreen screen = (GameScreen) launcher.game.getScreen();
        // A one-second drag to the right is enough to reach the line, which stops the hero at x
        // 148.
        drag(100, 1, () -> { });
        // Walking writes the tile the hero stands on into the save: the line stops it on tile (4,3).
        assertEquals(4, launcher.game.gameConfig.database.position.x);
        // Shows the battle result directly, without a fight; the log text checked below follows
        // from it.
        launcher.game.session.battle.showResult();
        idle(0.2);
        assertTrue(launcher.game.log.getText().contains("你倒下了"));
        // The hero is back on tile (4,3): x is 4 times 32 = 128, and y is (10 - 3) times 32 = 224
        // on the 10-row map, the same y as the starting row 3.
        assertEquals(4 * 32f, hero.position.x, 0.5f);
        assertEquals((10 - 3) * 32f, hero.position.y, 0.5f);
        // Loading the map again leaves the same eight bodies, so the earlier ones were removed.
        assertEquals(8, screen.world.getBodyCount());
    }

    @Test
    public void leavingAndComingBackInAFightKeepsOneBodyPerMapObject() {
        GameScreen screen = (GameScreen) launcher.game.getScreen();
        // The hero, four walls, and the polyline's wall, event and NPC bodies.
        assertEquals(8, screen.world.getBodyCount());
        // In a fight the map is not drawn again on coming back, so its bodies stay as they are.
        launcher.game.gameConfig.stats.paused = true;
        controller.pause().resume();
        idle(0.2);
        assertEquals(8, screen.world.getBodyCount());
    }

    @Test
    public void inAFightTheHeroGoesAtItsTargetAndStrikesIt() {
        BattleGroup cats = launchBeside("wildcat");
        GameContext g = ShusanApplication.getInstance().getGameContext();
        // Confirming the latest dialog starts the fight, which the paused flag then shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0.1);
        assertTrue(g.save.stats.paused);
        Encounter cat = cats.members.get(0);
        // The HUD's fight steps keep the wall clock: the first after three seconds of play, then one a second.
        for (int i = 0; i < 80 && cat.getMp() == 20; i++) {
            idle(0.1);
            // The real sleep is needed because idling the looper does not move the wall clock the
            // fight steps follow.
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(cat.getMp() < 20);
    }
}
