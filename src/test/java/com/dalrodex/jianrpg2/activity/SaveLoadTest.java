/*
 * Drives the start screen through a full save and load in Robolectric. saveAHero makes a new hero
 * through the real new-game path and changes its level, gold and cell. It writes that hero to
 * slots 0 and 3, then puts a different name in memory, so each test can only pass if the data
 * really comes back from a save. Both tests then start LoadingActivity from the intent the start
 * screen sends, and check the shared game context with assertTheHeroIsBack.
 */
package com.dalrodex.jianrpg2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.GameContext;
import com.valledor.GameState;
import com.valledor.ObfuscatedCounter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

    private final ShusanApplication app = ShusanApplication.getInstance();

    /**
     * Background tasks of the loading screen then run on the calling thread, so a load is done
     * before the next assertion.
     */
    @Before
    public void runLoadingInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Checks that the start screen asked for LoadingActivity, runs it with that intent and drains
     * the main looper so work it posted also finishes.
     */
    private static void load(Intent loading) {
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, loading).setup();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A new hero "阿飞" at level 7 with 123 gold on cell (4,2), saved to slots 0 and 3; then the player comes
     * back to the start screen.
     */
    private StartScreenActivity saveAHero() {
        ActivityController<StartScreenActivity> screen = Robolectric.buildActivity(StartScreenActivity.class).setup();
        StartScreenActivity start = screen.get();
        ((EditText) start.findViewById(R.id.startscreen_enterheroname)).setText("阿飞");
        start.findViewById(R.id.startscreen_newgame).performClick();
        load(shadowOf(start).getNextStartedActivity());
        GameContext g = app.getGameContext();
        GameState hero = g.save.database;
        hero.level = new ObfuscatedCounter(7);
        hero.classSpec.gold = new ObfuscatedCounter(123);
        hero.tilePos.set(4, 2);
        assertTrue(Savegames.writeSave(g, app, 0, "Level 7"));
        assertTrue(Savegames.writeSave(g, app, 3, "Level 7"));
        // The name in memory is changed after saving, so a matching name later proves it was read
        // back from a slot.
        g.save.database.setName("someone else");
        // Taking the screen through a stop and restart lets it look at the slots again, which the
        // test expects to enable the load button.
        screen.pause().stop().restart().start().resume();
        return start;
    }

    private void assertTheHeroIsBack() {
        GameState hero = app.getGameContext().save.database;
        assertEquals("阿飞", hero.getName());
        assertEquals(7, hero.level.getValue());
        assertEquals(123, hero.classSpec.gold.getValue());
        assertEquals("4,2", hero.tilePos.x + "," + hero.tilePos.y);
    }

    @Test
    public void loadListsTheSavedSlotsAndBringsTheChosenHeroBack() {
        StartScreenActivity start = saveAHero();
        View loadButton = start.findViewById(R.id.startscreen_load);
        assertTrue(loadButton.isEnabled());
        loadButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        // The slot picker is started for a result with request code 9, which is how the chosen
        // slot gets back to the start screen below.
        assertEquals(9, pick.requestCode);

        Activity slots = Robolectric.buildActivity(LoadSaveActivity.class, pick.intent).setup().get();
        ViewGroup list = (ViewGroup) slots.findViewById(R.id.loadsave_slot_list);
        assertEquals(3, list.getChildCount()); // the title, then one button a saved slot
        assertNotNull(list.findViewWithTag(0));
        // Each slot button carries its slot number as its tag, so tag 3 picks the second save.
        list.findViewWithTag(3).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(slots).getResultCode());

        // Hands the picker's result back to the start screen as the system would; the screen is
        // expected to record slot 3 and start loading.
        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(slots).getResultIntent());
        assertEquals(3, app.getLookup().index);
        load(shadowOf(start).getNextStartedActivity());
        assertTheHeroIsBack();
    }

    @Test
    public void theStartScreenShowsTheHeroOfSlotZeroAndContinueLoadsIt() {
        StartScreenActivity start = saveAHero();
        assertEquals("阿飞", ((TextView) start.findViewById(R.id.startscreen_currenthero)).getText().toString());
        start.findViewById(R.id.startscreen_continue).performClick();
        // Continue is expected to set mode 0, where the new-game path sets mode 1.
        assertEquals(0, app.getLookup().mode);
        load(shadowOf(start).getNextStartedActivity());
        assertTheHeroIsBack();
    }
}
