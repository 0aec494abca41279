/*
 * Runs the game's libGDX overworld inside an Android activity. onCreate has ShusanApplication load
 * the data and a game, then hands MainGame the callbacks object. It then stacks the libGDX view
 * and a hidden quick-item list in one FrameLayout. MainGame opens the hero screen's tabs, the save
 * screen, the loot and rest dialogs and its toasts through those callbacks. The save screen's
 * answer comes back in onActivityResult, which writes the game to the chosen slot.
 */
package com.dalrodex.jianrpg2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dalrodex.jianrpg2.activity.HeroinfoActivity;
import com.dalrodex.jianrpg2.view.ToolboxView;
import com.valledor.ActivityCallbacks;
import com.valledor.CombatDialogs;
import com.valledor.Encounter;
import com.valledor.MainGame;
import com.valledor.MessageEvent;
import com.valledor.ReturnListAdapter;
import com.valledor.Rules;
import com.valledor.SaveState;

/**
 * The libGDX overworld's activity: loads the game data, runs MainGame on its surface and lists the hero's quick
 * items (ReturnListAdapter) over it. MainGame reaches the activity through the ActivityCallbacks it is handed.
 */
public class AndroidLauncher extends AndroidApplication {
    public MainGame game;
    public ListView quickItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShusanApplication app = ShusanApplication.from(this);
        // init must run first: it loads the data and makes sure gameContext.save exists, which the
        // adapter below reads through save.database.
        app.init();
        game = new MainGame();
        // callbacks is a field initializer, so it is already built by the time onCreate passes it
        // here.
        game.setCallbacks(callbacks);
        FrameLayout root = new FrameLayout(this);
        // The libGDX view is added first; a FrameLayout draws later children on top, so the
        // quick-item list appears over the map.
        root.addView(initializeForView(game, new AndroidApplicationConfiguration()));
        quickItems = new ListView(this);
        quickItems.setAdapter(new ReturnListAdapter(this, app.getGameContext().save.database.classSpec.entries));
        // The list starts hidden and only toggleQuickItems shows it.
        quickItems.setVisibility(View.GONE);
        root.addView(quickItems, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** Shows or hides the quick-item list (the HUD's item button). */
    public void toggleQuickItems() {
        // Views may only be changed on the UI thread, so the toggle is posted there and can be
        // called from another thread, such as libGDX's render thread.
        runOnUiThread(() -> quickItems.setVisibility(quickItems.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    private void showHeroScreen(int tab) {
        // The tab index goes to HeroinfoActivity as an extra; the callbacks below pass 0 to 4.
        startActivity(new Intent(this, HeroinfoActivity.class).putExtra(HeroinfoActivity.EXTRA_TAB, tab));
    }

    /** The save screen's chosen slot (read under MainActivity's key) is written as MainGame saves. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, and a cancelled save screen, falls through without saving.
        if (requestCode == ToolboxView.REQUEST_SAVE && resultCode == RESULT_OK) {
            // If the result carries no slot, slot 1 is used.
            int slot = data.getIntExtra(Rules.text(""), 1);
            if (MainGame.trySaveGame(game, slot)) {
                // The slot number fills the placeholder of the saved-game message.
                Toast.makeText(this, getString(R.string.menu_save_gamesaved, slot), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.menu_save_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each callback works against this activity as its Context, so dialogs and toasts belong to
     * the current screen.
     */
    private final ActivityCallbacks callbacks = new ActivityCallbacks() {
        @Override
        public Context getContext() {
            return AndroidLauncher.this;
        }

        @Override
        public void showMessage(Encounter encounter, String msg) {
            // The encounter is not used; only the text is shown.
            Toast.makeText(AndroidLauncher.this, msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void showText(String text) {
            Toast.makeText(AndroidLauncher.this, text, Toast.LENGTH_LONG).show();
        }

        // MainGame.handleMenuAction's screens 1-5 are the hero screen's tabs in their order, 6 the save screen.
        @Override
        public void showCharacterTab() {
            showHeroScreen(0);
        }

        @Override
        public void showInventoryTab() {
            showHeroScreen(1);
        }

        @Override
        public void showSkillsTab() {
            showHeroScreen(2);
        }

        @Override
        public void showQuestsTab() {
            showHeroScreen(3);
        }

        @Override
        public void showOthersTab() {
            showHeroScreen(4);
        }

        @Override
        public void showSaveScreen() {
            // The save screen is started for a result, and its answer is handled in
            // onActivityResult under REQUEST_SAVE.
            startActivityForResult(ToolboxView.saveIntent(AndroidLauncher.this), ToolboxView.REQUEST_SAVE);
        }

        @Override
        public void showLoot(SaveState bag) {
            ShusanApplication app = ShusanApplication.from(AndroidLauncher.this);
            // The bag dialog gets both game contexts, plus a label that CombatDialogs builds from
            // the same bag.
            CombatDialogs.showBagDialog(AndroidLauncher.this, app.getGameContext2(), app.getGameContext(), bag,
                    CombatDialogs.buildLabel(AndroidLauncher.this, bag));
        }

        @Override
        public void showRest(MessageEvent event) {
            CombatDialogs.showRestDialog(AndroidLauncher.this, ShusanApplication.from(AndroidLauncher.this).getGameContext2(), event);
        }
    };
}
