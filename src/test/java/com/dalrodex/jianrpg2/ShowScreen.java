/*
 * Picks an activity class by name from a system property and builds it in Robolectric, with
 * AsyncTask work run inline. When a hero name is given, it fills the start form, clicks New game
 * and follows each started intent to a newly built activity until nothing more is started. It then
 * prints the visible Android texts, and for the libGDX launcher also the visible HUD labels, and
 * draws the window and each qualifying dialog into a PNG. Each call to save first dumps the text
 * of the view tree it is about to draw.
 */
package com.dalrodex.jianrpg2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.valledor.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): runs an activity in Robolectric, prints the texts it shows and saves
 * screenshots under target/; with -Dhero=NAME it starts a new game with that name first and shows the screen
 * the game ends up on. Screenshots under target/. Not part of the test run (its name is not a test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    @Test
    public void show() throws Exception {
        // The activity property defaults to the start screen. name doubles as the printed heading,
        // so it is overwritten with the last screen the chain reaches.
        String name = System.getProperty("activity", "com.dalrodex.jianrpg2.activity.StartScreenActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // AsyncTask work runs on the calling thread, so setup and the idle below see its results
        // before anything is printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        String hero = System.getProperty("hero");
        if (hero != null) {
            // New game as a player starts it: the name, New game, then each screen that opens next.
            ((EditText) activity.findViewById(R.id.startscreen_enterheroname)).setText(hero);
            activity.findViewById(R.id.startscreen_newgame).performClick();
            // Each started intent is read once and built as a new activity with that intent as its
            // start intent; the loop ends when the newest activity has started nothing.
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                    next = shadowOf(activity).getNextStartedActivity()) {
                // asSubclass fails at once if the intent names a class that is not an Activity.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                ShadowLooper.idleMainLooper();
                name = next.getComponent().getClassName();
            }
        }
        System.out.println("== " + name);
        if (activity instanceof AndroidLauncher) {
            // The libGDX game: a second of frames, then the texts its HUD stage shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            com.badlogic.gdx.Screen screen = ((AndroidLauncher) activity).game.getScreen();
            System.out.println("== " + screen.getClass().getSimpleName() + " HUD");
            if (screen instanceof GameScreen) {
                printHud(((GameScreen) screen).hud.stage.getRoot());
            }
        }
        // The decor view covers the whole window, not only the content view.
        save(activity.getWindow().getDecorView(), "target/screen.png");
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The start screen's own dialogs (version notice, consent) name no owner; after a new game only the
            // shown screen's dialogs are its.
            if (dialog.isShowing() && (hero == null || dialog.getOwnerActivity() == activity)) {
                n++;
                System.out.println("== dialog " + n);
                save(dialog.getWindow().getDecorView(), "target/screen-dialog" + n + ".png");
            }
        }
    }

    private static void save(View root, String file) throws Exception {
        print(root);
        // A view that has not been laid out reports 0 for width or height; the 480 by 800 fallback
        // keeps createBitmap from being asked for an empty bitmap.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /**
     * Walks the scene2d tree depth first: a hidden actor is skipped along with all its children,
     * and a visible Label prints its text.
     */
    private static void printHud(Group group) {
        for (Actor actor : group.getChildren()) {
            if (actor.isVisible() && actor instanceof Label) {
                System.out.println("Label: " + ((Label) actor).getText());
            } else if (actor.isVisible() && actor instanceof Group) {
                printHud((Group) actor);
            }
        }
    }

    /**
     * A view that is not VISIBLE returns before its children are reached, so hidden or gone
     * subtrees print nothing. TextView subclasses such as Button and EditText print under their
     * own class name, with a mark when disabled.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getClass().getSimpleName() + (view.isEnabled() ? "" : " (disabled)") + ": " + text.getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
