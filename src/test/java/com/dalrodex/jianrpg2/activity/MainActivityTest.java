/*
 * Exercises MainActivity and the screens it opens the way a player would. newGame walks through
 * the start screen, loading and the main screen, and most tests then swap in a small hand-built
 * zone and press dpad buttons, keys or the touch surface. State is shared through
 * ShusanApplication's GameContext: g.save.player holds the zone with its events and groups,
 * g.save.shop holds the tile overlay with walkability, and g.save.database holds the hero's tile,
 * points, bag, flags and skills. The tap test installs a SurfaceView shadow whose canvas draws
 * into a bitmap, so MainView's render loop can move the hero on its own thread while the test
 * polls.
 */
package com.dalrodex.jianrpg2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.TilePatch;
import com.dalrodex.jianrpg2.view.MainView;
import com.dalrodex.jianrpg2.view.QuickitemView;
import com.dalrodex.jianrpg2.view.VirtualDpadView;
import com.dalrodex.jianrpg2.ActorStats;
import com.valledor.Animator;
import com.valledor.AppFlags;
import com.valledor.Counters;
import com.valledor.SkillFragment;
import com.valledor.BattleGroup;
import com.valledor.ChunkData;
import com.valledor.EventChecker;
import com.valledor.GameContext;
import com.valledor.GameState;
import com.valledor.HeroInfoFragment;
import com.valledor.GridSize;
import com.valledor.IntGrid;
import com.valledor.MessageEvent;
import com.valledor.Point;
import com.valledor.SaveGame;
import com.valledor.ScriptAction;
import com.valledor.Section;
import com.valledor.TileOverlay;
import com.valledor.TouchHandler;
import com.valledor.ZoneState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Same inline executor as the loading test, so loading completes synchronously.
     */
    @Before
    public void runLoadingInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Start screen, New game with a name, loading: the main screen it opens. */
    static MainActivity newGame() {
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.startscreen_enterheroname)).setText("阿飞");
        start.findViewById(R.id.startscreen_newgame).performClick();
        // The loading activity is built from the start screen's intent; idling the looper lets it
        // finish and fire the intent for the main screen.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(loading).getNextStartedActivity();
        // Fails early if loading opened some other screen, before a MainActivity is built from
        // that intent.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A 6x4 zone whose cell (3,1) is a wall, with the hero on (1,1) and the given events. */
    private static void zoneWithAWall(GameContext g, MessageEvent... events) {
        // Walkability is indexed [x][y]: 6 columns of 4 cells, all open except (3,1).
        GridSize size = new GridSize(6, 4);
        boolean[][] walkable = new boolean[6][4];
        for (boolean[] column : walkable) {
            Arrays.fill(column, true);
        }
        walkable[3][1] = false;
        // Replaces the zone with one holding the given events and no battle groups; with the
        // overlay below, stepping right from (1,1) reaches (2,1), and (3,1) blocks.
        g.save.player = new ZoneState(0, "test", size, events, new BattleGroup[0], false);
        g.save.shop = new TileOverlay(size, new ChunkData(new IntGrid(size), null, null, walkable, new byte[16]),
                new TilePatch[0], null, new ArrayList<Integer>());
        // Both points start at (1,1); the sign test checks afterwards that neither moved.
        g.save.database.tilePos.set(1, 1);
        g.save.database.position.set(1, 1);
    }

    private static void assertHeroAt(GameContext g, int x, int y) {
        Point at = g.save.database.tilePos;
        // Comparing "x,y" strings makes one failure message show both coordinates.
        assertEquals(x + "," + y, at.x + "," + at.y);
    }

    @Test
    public void newGameOpensTheMainScreenWithTheNamedHero() {
        MainActivity activity = newGame();
        assertFalse(activity.isFinishing());
        assertEquals("阿飞", ShusanApplication.getInstance().getGameContext().save.database.getName());
        assertNotNull(activity.findViewById(R.id.main_mainview));
        assertNotNull(activity.findViewById(R.id.main_statusview));
        assertNotNull(activity.findViewById(R.id.main_virtual_dpad));
    }

    @Test
    public void steppingAtASignShowsItsAreaTextAndTheHeroStays() {
        MainActivity activity = newGame();
        GameContext g = ShusanApplication.getInstance().getGameContext();
        // The sign sits at (2,1), one cell right of the hero; dpad child 2 steps right, as the
        // movement test shows going from (1,1) to (2,1).
        zoneWithAWall(g, MessageEvent.say(new Animator(new Point(2, 1), new GridSize(1, 1)), "startmap_sign2"));
        ((ViewGroup) activity.findViewById(R.id.main_virtual_dpad)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        TextView areaText = activity.findViewById(R.id.statusview_statustext01);
        assertEquals(View.VISIBLE, areaText.getVisibility());
        // The expected text comes from the resource key startmap_sign2 passed to MessageEvent.say.
        assertEquals("野外有野兽出没，小心。", areaText.getText().toString());
        // Stepping toward the sign shows its message instead of moving, so tilePos and position
        // both stay at x = 1.
        assertHeroAt(g, 1, 1);
        assertEquals(1, g.save.database.position.x);
    }

    /** The phone's screen under the map view: its canvas draws into a bitmap, so the view's render thread runs. */
    @Implements(SurfaceView.class)
    public static class ShadowScreenSurfaceView extends ShadowSurfaceView {
        /**
         * The 480x800 bitmap matches the size later passed to surfaceChanged, so a frame covers
         * the whole reported surface.
         */
        private final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        /**
         * Only lockCanvas is overridden, so every lock returns a canvas onto the same bitmap.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(screen);
            }
        };

        /**
         * While this shadow is configured, Robolectric calls this method instead of
         * SurfaceView.getHolder for every SurfaceView.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    @Config(shadows = ShadowScreenSurfaceView.class)
    public void aTapWalksTheHeroToTheTappedCell() throws InterruptedException {
        MainActivity activity = newGame();
        GameContext g = ShusanApplication.getInstance().getGameContext();
        zoneWithAWall(g);
        // The icon cache is rebuilt for the new zone and overlay before the surface callbacks run,
        // so drawing and touch mapping use this 6x4 layout.
        g.loader.iconCache = g.loader.buildCacheFromLayout(g.save.player, g.save.shop, g, activity.getResources());
        MainView view = activity.findViewById(R.id.main_mainview);
        // The surface callbacks are called by hand as a real surface would call them; the finally
        // block destroys the surface even when the assertion fails.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
        try {
            // the zone is centred on the screen: cell (1,3) lies 1.5 cells right and 1.5 cells down of its corner
            float cell = g.loader.scaledIconSize;
            // With a 40 px cell, for example, x = (480 - 240) / 2 + 60 = 180 and y = (800 - 160) /
            // 2 + 140 = 460: the centre of column 1, row 3.
            float x = (480 - 6 * cell) / 2 + 1.5f * cell;
            float y = (800 - 4 * cell) / 2 + 3.5f * cell;
            // Only ACTION_DOWN is sent; no UP event follows.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            // The walk runs on another thread over several steps, so the loop waits up to 100 × 50
            // ms = 5 s for row 3, idling the looper each time so posted updates run.
            for (int i = 0; i < 100 && g.save.database.tilePos.y != 3; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // x must still be 1, so the hero walked straight down from (1,1).
            assertHeroAt(g, 1, 3);
        } finally {
            view.surfaceDestroyed(view.getHolder());
        }
    }

    @Test
    public void steppingOnAVillagerOpensHisConversationWhoseRepliesLeadOnRecordTheQuestAndEnd() {
        MainActivity activity = newGame();
        GameContext g = ShusanApplication.getInstance().getGameContext();
        zoneWithAWall(g);
        // The group stands at (2,1), right of the hero, and its encounter is built from the loaded
        // villager entry.
        BattleGroup villagers = new BattleGroup(new Animator(new Point(2, 1), new GridSize(1, 1)), new ActorStats(1, 0),
                new ActorStats(1000, 1), new String[] {"villager"}, false, "villager");
        villagers.buildEncounter(new Point(2, 1), g.breakPoints.get("villager"));
        // The zone is replaced again at the same 6x4 size, with the villager group and no events;
        // the overlay set by zoneWithAWall stays.
        g.save.player = new ZoneState(0, "test", new GridSize(6, 4), new MessageEvent[0], new BattleGroup[] {villagers}, false);
        ((ViewGroup) activity.findViewById(R.id.main_virtual_dpad)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // Bumping into the group leaves the hero on (1,1) and starts ConversationActivity instead.
        assertHeroAt(g, 1, 1);
        Intent talk = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), talk.getComponent().getClassName());

        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, talk).setup().get();
        ListView said = screen.findViewById(R.id.conversation_statements);
        // The greeting has $playername replaced by the hero's name; lastText joins every row, so a
        // failure message shows them all.
        assertTrue(lastText(said), lastText(said).contains("阿飞，欢迎来到村口。"));
        ViewGroup replies = screen.findViewById(R.id.conversation_replies);
        assertEquals("继续", ((Button) replies.getChildAt(0)).getText().toString());
        // Clicking 继续 must set flag 10 of q1 and rebuild the replies, so that the first button now
        // reads 再见.
        replies.getChildAt(0).performClick();
        assertTrue(g.save.database.hasFlag("q1", 10));
        assertEquals("再见", ((Button) replies.getChildAt(0)).getText().toString());
        replies.getChildAt(0).performClick();
        // The closing reply ends the conversation and finishes the activity.
        assertTrue(screen.isFinishing());
    }

    private static String lastText(ListView list) {
        // Despite its name, this joins the text of every row, each followed by a newline, by
        // asking the adapter for fresh views.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.conversation_text)).getText()).append('\n');
        }
        return all.toString();
    }

    @Test
    public void aReplyCostingMoreGoldThanTheHeroHasIsRefusedAndTakesNone() {
        newGame();
        GameState hero = ShusanApplication.getInstance().getGameContext().save.database;
        // Adds the difference so gold is exactly 50 whatever the new game started with; starting
        // at 120, for example, adds -70.
        hero.addGold(50 - hero.getTotalGold());
        ScriptAction cost = new ScriptAction(ScriptAction.ActionType.COST, "gold", 100);
        // One COST action asking 100 gold must fail against 50 gold, and the balance afterwards
        // shows that nothing was taken.
        assertFalse(EventChecker.checkConditionsAgainst(hero, new Section("", "", new ScriptAction[] {cost}), true));
        assertEquals(50, hero.getTotalGold());
    }

    @Test
    public void anEmptyQuickSlotListsTheBagAndAPickedItemGoesIntoIt() {
        MainActivity activity = newGame();
        GameContext g = ShusanApplication.getInstance().getGameContext();
        // Puts two potions in the bag; the last argument is a hash of the seed joined with the
        // item id.
        g.save.database.classSpec.addEntry(g.itemStore.get("potion1"), 2, g, AppFlags.hash(g.save.database.seed + "potion1"));
        QuickitemView bar = activity.findViewById(R.id.main_quickitemview);
        bar.getChildAt(0).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView bag = (ListView) shadowOf(picker).getView();
        // The two potions appear as one row in the picker.
        assertEquals(1, bag.getAdapter().getCount());
        // Clicking the row's pujhdes02 view picks the item: quick slot 0 gets the potion, and the
        // dialog closes.
        bag.getAdapter().getView(0, null, bag).findViewById(R.id.pujhdes02).performClick();
        assertEquals("potion1", g.save.database.classSpec.slots[0].item.id.value());
        assertFalse(picker.isShowing());
    }

    @Test
    public void theSkillTabListsTheHerosSkillsHighestLevelFirst() {
        MainActivity activity = newGame();
        GameContext g = ShusanApplication.getInstance().getGameContext();
        // SKILL_03 is updated twice and SKILL_01 once, so SKILL_03 is expected at the top of the
        // list.
        g.save.database.update(Counters.CounterType.SKILL_01, g);
        g.save.database.update(Counters.CounterType.SKILL_03, g);
        g.save.database.update(Counters.CounterType.SKILL_03, g);
        ((ViewGroup) activity.findViewById(R.id.main_toolboxview)).getChildAt(0).performClick();
        HeroinfoActivity screen = Robolectric.buildActivity(HeroinfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // every tab's tag is hidden (""), so the tab host cannot show this tab: it is added as the tab would add it
        SkillFragment skills = new SkillFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, skills).commitNow();
        ListView list = skills.getView().findViewById(R.id.heroinfo_list);
        assertEquals(2, list.getAdapter().getCount());
        // Item ids are the counters' ordinals, which ties each row to its skill.
        assertEquals(Counters.CounterType.SKILL_03.ordinal(), list.getAdapter().getItemId(0));
        assertEquals(Counters.CounterType.SKILL_01.ordinal(), list.getAdapter().getItemId(1));
    }

    @Test
    public void theToolboxOpensTheHeroScreenOnItsFirstTab() {
        MainActivity activity = newGame();
        ((ViewGroup) activity.findViewById(R.id.main_toolboxview)).getChildAt(0).performClick();
        Intent hero = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroinfoActivity.class.getName(), hero.getComponent().getClassName());
        HeroinfoActivity screen = Robolectric.buildActivity(HeroinfoActivity.class, hero).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        // The hero screen's first fragment must be the hero info tab.
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof HeroInfoFragment);
    }

    @Test
    public void theDpadAndTheKeysMoveTheHeroAndAWallOrTheEdgeStopsHim() {
        ShusanApplication app = ShusanApplication.getInstance();
        GameContext g = app.getGameContext();
        // This test skips newGame: a fresh SaveGame and a dpad on a plain Activity show that the
        // shared context alone drives movement.
        g.save = new SaveGame();
        zoneWithAWall(g);
        VirtualDpadView dpad = new VirtualDpadView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // Child 2 steps right from (1,1) to (2,1); the second press is blocked by the wall at
        // (3,1).
        dpad.getChildAt(2).performClick();
        assertHeroAt(g, 2, 1);
        dpad.getChildAt(2).performClick();
        assertHeroAt(g, 2, 1);

        // Hardware keys go through the TouchHandler of the second game context and move the same
        // hero.
        TouchHandler keys = app.getGameContext2().progress;
        keys.handleKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
        assertHeroAt(g, 2, 2);
        // Child 3 steps down to row 3; the zone has only 4 rows, so the next press leaves the hero
        // at (2,3).
        dpad.getChildAt(3).performClick();
        assertHeroAt(g, 2, 3);
        dpad.getChildAt(3).performClick();
        assertHeroAt(g, 2, 3);
    }
}
