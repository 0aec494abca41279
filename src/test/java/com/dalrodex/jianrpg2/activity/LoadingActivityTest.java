/*
 * Drives the new-game path through the real start screen into LoadingActivity, then checks the
 * GameContext that ShusanApplication holds. Each test calls newGame. It types a hero name, clicks
 * New game and builds the loading activity from the intent the start screen fired. It then drains
 * the main looper so loading has finished before any assertion runs. The second test checks that
 * the loaded registries point at each other: the drop list refers to the very sword object, and
 * the boar's rule runner is the drop list instance itself.
 */
package com.dalrodex.jianrpg2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.valledor.BreakPoint;
import com.valledor.ComboKey;
import com.valledor.ConversationParser;
import com.valledor.GameContext;
import com.valledor.Item;
import com.valledor.RuleRunner;
import com.valledor.RuleSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Runs every AsyncTask on the calling thread, so loading finishes inside setup and the looper
     * idle; otherwise the assertions would race the background work.
     */
    @Before
    public void runLoadingInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** New game from the start screen, as a player does it, up to the end of loading. */
    private LoadingActivity newGame(String name) {
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.startscreen_enterheroname)).setText(name);
        start.findViewById(R.id.startscreen_newgame).performClick();
        // The start screen's own intent is reused unchanged, so whatever extras it carries, such
        // as the typed name, reach LoadingActivity.
        Intent loading = shadowOf(start).getNextStartedActivity();
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        // Work posted to the paused main looper runs only when it is idled; before this the ready
        // flag and the done text may not be set yet.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void newGameLoadsTheDataAndMakesTheHeroWithTheTypedName() {
        LoadingActivity activity = newGame("阿飞");
        ShusanApplication app = ShusanApplication.getInstance();
        assertTrue(app.isInitialized());
        assertTrue(app.isReady());
        assertEquals("阿飞", app.getGameContext().save.database.getName());
        assertEquals(activity.getString(R.string.loading_done),
                ((TextView) activity.findViewById(R.id.loading_text)).getText().toString());
    }

    @Test
    public void eachRegistryIsFilledFromItsDataFileAndTheEntriesMeetEachOther() {
        LoadingActivity activity = newGame("阿飞");
        GameContext g = ShusanApplication.getInstance().getGameContext();

        Item sword = g.items.getEntry("sword1");
        assertNotNull(sword);
        assertTrue(sword.isEquippable());
        assertNotNull(g.itemRefs.get("sword1"));
        assertNotNull(g.categories.get("weapon"));
        assertNotNull(g.actorConditions.get("poison"));

        RuleRunner boarDrops = g.droplists.get("dl_boar");
        boolean dropsSword = false;
        // The loop does not stop at the first match; the |= keeps the flag true once any drop's
        // base is the same instance as the sword, which tests identity and not just an equal id.
        for (ComboKey drop : boarDrops.getRules()) {
            dropsSword |= drop.base == sword;
        }
        assertTrue(dropsSword);

        BreakPoint boar = g.monsters.get("boar");
        // assertSame rather than assertEquals: the monster must hold the registry's own runner
        // object.
        assertSame(boarDrops, boar.ruleRunner);

        assertNotNull(g.quests.getEntry("q1"));
        RuleSet sign = g.conversations.load("startmap_sign", new ConversationParser(), activity.getResources());
        // The $playername placeholder is still there because the conversation is read straight
        // from resources and not shown to the player.
        assertEquals("$playername，欢迎来到村口。", sign.name);
    }
}
