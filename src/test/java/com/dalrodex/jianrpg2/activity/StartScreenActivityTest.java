/*
 * Exercises the start screen: the consent dialog and its refusal or acceptance, the permission
 * rationale that follows, the hero name check, new game, continue, the links to other screens, the
 * version notice and the clock delta from a network time. Every screen is made through start(),
 * which records its controller so the @After method can tear it down. It also drains the main
 * looper, so dialogs posted at start are already shown. Some tests rely on state the application
 * keeps between screens, such as the lookup fields or a save written by an earlier screen in the
 * same test.
 */
package com.dalrodex.jianrpg2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.PolicyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Controllers of every screen made in the running test, in order of creation; finish walks
     * them so none is left running.
     */
    private final List<ActivityController<StartScreenActivity>> started = new ArrayList<>();

    private StartScreenActivity start() {
        ActivityController<StartScreenActivity> controller = Robolectric.buildActivity(StartScreenActivity.class).setup();
        started.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Ends the screens, and with them their network-time watchers. */
    @After
    public void finish() {
        for (ActivityController<StartScreenActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The consent dialog is the shown dialog that holds a tv_ok view; returns null when no shown
     * dialog has one.
     */
    private static Dialog policyDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tv_ok) != null) {
                return dialog;
            }
        }
        return null;
    }

    private Intent next(StartScreenActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void refusingConsentClosesTheGame() {
        StartScreenActivity activity = start();
        Dialog policy = policyDialog();
        assertTrue(policy.isShowing());
        policy.findViewById(R.id.tv_cancel).performClick();
        // Refusing is expected to finish the screen at once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingToConsentGoesOnToThePermissionRequestAndTheNextStartAsksForAName() {
        StartScreenActivity activity = start();
        policyDialog().findViewById(R.id.tv_ok).performClick();
        // Draining the looper lets work posted by the click run before the fragment is looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("RationaleDialogFragment"));
        // Accepting the rationale is what is expected to send the request with code 125 to the
        // system.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(125, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Once consent is given, a second screen in the same test is expected to show the name
        // field.
        StartScreenActivity again = start();
        assertEquals(View.VISIBLE, again.findViewById(R.id.startscreen_enterheroname).getVisibility());
    }

    @Test
    public void aSecondStartShowsTheHeroSavedInTheFirstSlot() {
        // Runs background tasks inline, so the loading screen has built the hero before the save
        // is written.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StartScreenActivity first = start();
        ((EditText) first.findViewById(R.id.startscreen_enterheroname)).setText("阿飞");
        first.findViewById(R.id.startscreen_newgame).performClick();
        Robolectric.buildActivity(LoadingActivity.class, next(first)).setup();
        ShadowLooper.idleMainLooper();
        // Slot 0 is the one the start screen reads for its current hero, as the checks on the next
        // screen show.
        assertTrue(Savegames.writeSave(ShusanApplication.getInstance().getGameContext(), app, 0, "Level 1"));
        StartScreenActivity again = start();
        assertEquals("阿飞", ((TextView) again.findViewById(R.id.startscreen_currenthero)).getText().toString());
        assertTrue(again.findViewById(R.id.startscreen_continue).isEnabled());
    }

    @Test
    public void bothPolicyLinksOpenARulePage() {
        StartScreenActivity activity = start();
        activity.onPrivacyClick();
        assertEquals(RuleActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.onAgreementClick();
        assertEquals(RuleActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void anEmptyHeroNameIsRefused() {
        StartScreenActivity activity = start();
        ((EditText) activity.findViewById(R.id.startscreen_enterheroname)).setText("   ");
        activity.findViewById(R.id.startscreen_newgame).performClick();
        assertEquals(app.getString(R.string.startscreen_enterheroname), ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
    }

    @Test
    public void newGameLoadsWithTheTypedName() {
        StartScreenActivity activity = start();
        ((EditText) activity.findViewById(R.id.startscreen_enterheroname)).setText(" 阿飞 ");
        activity.findViewById(R.id.startscreen_newgame).performClick();
        assertEquals(LoadingActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(1, ShusanApplication.getInstance().getLookup().mode);
        assertEquals("阿飞", ShusanApplication.getInstance().getLookup().text);
    }

    @Test
    public void continueLoadsTheFirstSlotAndIsOffWithoutAHero() {
        StartScreenActivity activity = start();
        assertFalse(activity.findViewById(R.id.startscreen_continue).isEnabled());
        assertFalse(activity.findViewById(R.id.startscreen_load).isEnabled());
        // The click is made directly, so its listener runs although the button is off; it still
        // starts loading with slot 0.
        activity.findViewById(R.id.startscreen_continue).performClick();
        assertEquals(LoadingActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(0, ShusanApplication.getInstance().getLookup().mode);
        assertEquals(0, ShusanApplication.getInstance().getLookup().index);
    }

    @Test
    public void aboutAndRankOpenTheirScreens() {
        StartScreenActivity activity = start();
        activity.findViewById(R.id.startscreen_about).performClick();
        assertEquals(AboutActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.startscreen_paihang).performClick();
        assertEquals(jianghu03.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void theVersionNoticeShowsOnTheFirstStart() {
        start();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        // The expected text is the version_notice string with 1.0 filled in.
        assertEquals(app.getString(R.string.version_notice, "1.0"),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void networkTimeGivesTheClockDelta() {
        StartScreenActivity activity = start();
        // A network time 90 seconds ahead of the device clock; refreshStatus is expected to store
        // the difference, with 5 seconds allowed for the time the test itself takes.
        long networkTime = System.currentTimeMillis() + 90_000L;
        ShusanApplication.setPingTime(networkTime);
        ShusanApplication.getInstance().pingDelta = 0L; // a network time of an earlier test may have set it at start
        activity.refreshStatus();
        long delta = ShusanApplication.getInstance().pingDelta;
        assertTrue(String.valueOf(delta), Math.abs(delta - 90_000L) < 5_000L);
    }
}
