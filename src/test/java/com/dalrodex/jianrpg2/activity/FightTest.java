/*
 * Each test starts a new game through MainActivityTest.newGame, then replaces the player zone and
 * its overlay with a small all-walkable zone in which one wildcat group stands beside the hero.
 * The fight is reached the way a player reaches it: a D-pad click steps onto the wildcat, the
 * alert's positive button starts combat, and combat-view clicks or more D-pad steps move it on.
 * Each click is followed by idling the main looper so the queued animation and combat steps run.
 * The tests then read the shared GameContext, the status log and the dialogs still showing.
 */
package com.dalrodex.jianrpg2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrodex.jianrpg2.ActorStats;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.TilePatch;
import com.dalrodex.jianrpg2.view.CombatView;
import com.valledor.Animator;
import com.valledor.BattleGroup;
import com.valledor.ChunkData;
import com.valledor.Encounter;
import com.valledor.FloatingText;
import com.valledor.GameContext;
import com.valledor.GameState;
import com.valledor.GridSize;
import com.valledor.Host;
import com.valledor.IntGrid;
import com.valledor.MessageEvent;
import com.valledor.ObfuscatedCounter;
import com.valledor.Point;
import com.valledor.ProgressListener;
import com.valledor.TileOverlay;
import com.valledor.ZoneState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** A fight as a player has it: New game, a monster beside the hero, step onto it, fight to the end. */
@RunWith(RobolectricTestRunner.class)
public class FightTest {

    private MainActivity activity;
    private GameContext g;
    private GameState hero;
    /**
     * hero and firstZone are read right after newGame, so firstZone still holds the zone the new
     * game created before the setup below replaces it.
     */
    private ZoneState firstZone;

    @Before
    public void newGameBesideAWildcat() {
        // AsyncTask work runs inline, so the new game's loading has finished before the context is
        // read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = MainActivityTest.newGame();
        g = ShusanApplication.getInstance().getGameContext();
        hero = g.save.database;
        firstZone = g.save.player;
        // on the first map (which loads empty while its tag names are hidden) the arrows take steps
        ((ViewGroup) activity.findViewById(R.id.main_virtual_dpad)).getChildAt(2).performClick();

        // a 6x4 zone, the hero on (1,1), a wildcat on (2,1)
        GridSize size = new GridSize(6, 4);
        // Indexed [column][row] to match GridSize(6, 4): six columns of four rows, all true, so no
        // tile blocks the step onto (2,1).
        boolean[][] walkable = new boolean[6][4];
        for (boolean[] column : walkable) {
            Arrays.fill(column, true);
        }
        BattleGroup cats = new BattleGroup(new Animator(new Point(2, 1), new GridSize(1, 1)), new ActorStats(1, 0),
                new ActorStats(1000, 1), new String[] {"wildcat"}, false, "wildcat");
        // buildEncounter fills the group's members from the wildcat break points; wildcat() later
        // reads the first of those members.
        cats.buildEncounter(new Point(2, 1), g.breakPoints.get("wildcat"));
        g.save.player = new ZoneState(0, "test", size, new MessageEvent[0], new BattleGroup[] {cats}, false);
        // The overlay uses the same 6x4 size and the all-walkable grid, so the map the hero moves
        // on agrees with the zone.
        g.save.shop = new TileOverlay(size, new ChunkData(new IntGrid(size), null, null, walkable, new byte[16]),
                new TilePatch[0], null, new ArrayList<Integer>());
        // Both the tile and the position go to (1,1), so one step right lands on the wildcat's
        // tile.
        g.save.database.tilePos.set(1, 1);
        g.save.database.position.set(1, 1);
    }

    private Encounter wildcat() {
        return g.save.player.npcs[0].members.get(0);
    }

    /** The D-pad steps right onto the wildcat; the dialog asks, and its attack button starts the fight. */
    private void stepOntoTheWildcatAndFight() {
        ((ViewGroup) activity.findViewById(R.id.main_virtual_dpad)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // The latest alert is the question the step raises; null here means the step never reached
        // the wildcat.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The paused flag marks combat as running, and every loop below ends as soon as it clears.
        assertTrue(g.save.stats.paused);
    }

    private void attack() {
        CombatView panel = activity.findViewById(R.id.main_combatview);
        ((ViewGroup) panel).getChildAt(1).performClick();
        // Five seconds of clock let the animations and combat steps queued by the click finish
        // before the next click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void attackingTheWildcatUntilItDiesGivesTheHeroItsExperienceAndGold() {
        // New game put the hero on the first map with his starting values
        assertEquals("startmap", firstZone.zoneName);
        assertEquals(60, hero.getMp());
        assertEquals(10, hero.getMaxHp());
        // Dialogs already open are counted first, so the loot check below can require exactly one
        // more.
        int dialogsBefore = showingDialogs();
        stepOntoTheWildcatAndFight();
        // a blow's damage floats over the wildcat as a text that rises and goes; then the fight goes on
        final ArrayList<String> floated = new ArrayList<>();
        // The listener records each floating text when it finishes; onProgress is left empty
        // because only the finished texts are checked.
        ProgressListener screen = new ProgressListener() {
            @Override
            public void onDone(FloatingText text) {
                floated.add(text.text);
            }

            @Override
            public void onProgress(FloatingText text, int dx, int dy) {
            }
        };
        Host effects = ShusanApplication.getInstance().getGameContext2().animation;
        effects.listeners.add(screen);
        attack();
        // The wildcat starts at 20 (the flee test finds it unharmed at 20), so the floated text is
        // the damage of one blow: a wildcat left at 14 would float 6.
        assertEquals(Arrays.asList(String.valueOf(20 - wildcat().getMp())), floated);
        // isPlaying is already false, so the text's animation ended within the idle time.
        assertFalse(effects.isPlaying());
        // At most 40 rounds, so a fight that never ends fails the asserts instead of looping
        // forever.
        for (int i = 0; i < 40 && g.save.stats.paused; i++) {
            attack();
        }
        assertFalse(g.save.stats.paused);
        // A dead wildcat is removed from its group's members.
        assertTrue(g.save.player.npcs[0].members.isEmpty());
        assertTrue(hero.getEnergy() >= 10);
        assertTrue(hero.classSpec.gold.getValue() > 0);
        String log = ((TextView) activity.findViewById(R.id.statusview_statustext)).getText().toString();
        assertTrue(log, log.contains("你杀死了野猫"));
        // the loot is told once: one dialog, titled with the experience won
        assertEquals(dialogsBefore + 1, showingDialogs());
        // The loot dialog's title is the loot string formatted with the hero's energy, which the
        // test treats as the experience he has won.
        assertEquals(activity.getString(R.string.dialog_loot_exp, hero.getEnergy()),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Counts only dialogs that are still showing, because the shadow's list keeps dismissed
     * dialogs as well.
     */
    private static int showingDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.isShowing() ? 1 : 0;
        }
        return n;
    }

    private void dpad(int arrow) {
        ((ViewGroup) activity.findViewById(R.id.main_virtual_dpad)).getChildAt(arrow).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void theHeroFleesByStepAwayTwiceAndTheWildcatStaysBehind() {
        Encounter cat = wildcat();
        stepOntoTheWildcatAndFight();
        for (int i = 0; i < 40 && g.save.stats.paused; i++) {
            // Arrow 1 steps away from the wildcat. The loop stops once paused clears, and by then
            // the hero has gone from (1,1) to x 0.
            dpad(1);
        }
        assertFalse(g.save.stats.paused);
        assertEquals(0, hero.tilePos.x);
        // Fleeing leaves the wildcat at its full 20.
        assertEquals(20, cat.getMp());
    }

    @Test
    public void theHeroDiesLosesATenthOfHisExperienceAndGetsHisHitPointsBack() {
        // mp.set(60, 2) leaves the hero 2 of 60, and with strength at 0 the fight is expected to
        // end in his death.
        hero.mp.set(60, 2);
        hero.strength = new ObfuscatedCounter(0);
        hero.energy = new ObfuscatedCounter(30);
        stepOntoTheWildcatAndFight();
        for (int i = 0; i < 40 && g.save.stats.paused; i++) {
            attack();
        }
        assertFalse(g.save.stats.paused);
        assertEquals(60, hero.getMp());
        // Losing a tenth of 30 energy leaves 27, and the death line in the log carries the 3 that
        // were lost.
        assertEquals(27, hero.getEnergy());
        String log = ((TextView) activity.findViewById(R.id.statusview_statustext)).getText().toString();
        assertTrue(log, log.contains(activity.getString(R.string.combat_hero_dies, 3)));
    }
}
