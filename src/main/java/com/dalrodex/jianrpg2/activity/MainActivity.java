/*
 * Runs the main game screen. It takes the shared game state from the application object and builds
 * the map, status, combat, quick-item and toolbox views around it. It also turns battle, loot,
 * movement and death callbacks into lines added to a history that statusText displays. onCreate
 * lays out the views, creates the GameController and checks the save database against its stored
 * hash, seed and device values. onStart registers this activity with four game-state listener
 * lists and starts the controller, and onStop undoes both, so game callbacks reach the activity
 * only between those calls. Progress is written to slot 0 by saveGame from onPause and from
 * onItemFocused, and to a chosen slot from the save screen's result.
 */
package com.dalrodex.jianrpg2.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.dalrodex.jianrpg2.view.CombatView;
import com.dalrodex.jianrpg2.view.MainView;
import com.dalrodex.jianrpg2.view.QuickitemView;
import com.dalrodex.jianrpg2.view.StatusView;
import com.dalrodex.jianrpg2.view.ToolboxView;
import com.dalrodex.jianrpg2.view.VirtualDpadView;
import com.valledor.ActionResult;
import com.valledor.BattleController;
import com.valledor.BreakPoint;
import com.valledor.CombatDialogs;
import com.valledor.DeviceInfo;
import com.valledor.DialogBuilder;
import com.valledor.Encounter;
import com.valledor.GameContext;
import com.valledor.GameContext2;
import com.valledor.GameController;
import com.valledor.GameEventListener;
import com.valledor.GameState;
import com.valledor.Host;
import com.valledor.ItemSelectionListener;
import com.valledor.ListContextInfo;
import com.valledor.MapNavigator;
import com.valledor.MessageEvent;
import com.valledor.ObfuscatedCounter;
import com.valledor.PairVisitor;
import com.valledor.Point;
import com.valledor.ScreenSettings;
import com.valledor.RefreshTask;
import com.valledor.Rules;
import com.valledor.SaveState;
import com.valledor.ScreenPresenter;
import com.valledor.SoundManager;
import com.valledor.ViewListener;
import com.valledor.ZoneState;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Timer;

public final class MainActivity extends Activity implements PairVisitor, ViewListener, ItemSelectionListener, GameEventListener {

    /**
     * Created in onCreate. It is started last in registerListeners and stopped first in
     * unregisterListeners.
     */
    private GameController controller;
    private QuickitemView quickItemView;
    /**
     * Built in onCreate from both game contexts and the resources. onEnter uses it to turn an
     * event's text into the string that is shown.
     */
    private ScreenPresenter messageFormatter;
    /**
     * Held weakly so that showToast can reuse a single Toast while it is still alive. Once the
     * Toast has been collected, showToast creates a new one.
     */
    private WeakReference<Toast> toastRef = null;
    /**
     * Created as a daemon timer because of the true argument. showTimedMessage uses it to run
     * hideTask 10 seconds after a message appears.
     */
    private Timer hideTimer = new Timer(true);
    private MainView mainView;
    private StatusView statusView;
    private CombatView combatView;
    private ToolboxView toolboxView;
    private GameContext gameContext;
    private TextView secondaryStatusText;
    /**
     * The most recently scheduled hide task. showTimedMessage cancels it before scheduling a new
     * one, so only the newest message's ten-second countdown stays live.
     */
    private RefreshTask hideTask;
    /**
     * Set when the assign item is picked and read later, when an entry from the assign group is
     * picked. This carries the list position between the two menu steps.
     */
    private ContextMenu.ContextMenuInfo pendingMenuInfo = null;
    /**
     * Stays empty when TelephonyManager reports no device id.
     */
    private String deviceId = "";
    /**
     * An eight-character default. onCreate replaces it with the first seven characters of the
     * device serial when the serial is longer than seven characters.
     */
    private String deviceIdPrefix = "00000000";
    /**
     * Written by onEnter and read by the handler's case 2. A later onEnter overwrites it, so the
     * handler shows whichever text is current when the message is processed.
     */
    private String pendingText;
    private GameContext2 gameState;
    private TextView statusText;

    /**
     * Passes this activity and the shared state to CombatDialogs to show the reset dialog.
     */
    @Override
    public void onReset() {
        CombatDialogs.resetDialog(MainActivity.this, gameState);
    }

    /**
     * Static accessor that lets the anonymous click listener and the handler reach the private
     * view.
     */
    public static TextView getSecondaryStatusText(MainActivity instance) {
        return instance.secondaryStatusText;
    }

    /**
     * Handles three request codes. Code 2 ends or stops a battle depending on the result. Code 4
     * resets unit paths and reloads battle resources whatever the result was. Code 8 saves into
     * the slot the save screen chose. Any other code only goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // On RESULT_OK the battle controller closes the cycle with onCycleEnd(0). Any
                // other result, including a cancel, calls stopBattle(false).
                BattleController playerController = gameState.shop;
                if (resultCode == RESULT_OK) {
                    playerController.onCycleEnd(0);
                } else {
                    playerController.stopBattle(false);
                }
                break;
            case 4:
                // Recomputes paths from the player and database before battle.load reloads its
                // resources with the flag set to true.
                MapNavigator.resetUnitPaths(
                        gameContext.save.player,
                        gameContext.save.database);

                gameState.battle.load(getResources(), true);
                break;
            case 8:
                // A cancelled save screen returns here before data is read, so a null Intent is
                // never touched on that path.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The slot comes from an extra whose key is Rules.text(""). If the extra is absent
                // the slot defaults to 1.
                int slot = data.getIntExtra(Rules.text(""), 1);

                // On success the slot number is formatted into the confirmation string; for
                // example, slot 3 produces the gamesaved text with 3 filled in. On failure a long
                // toast shows the fixed failure string.
                if (saveGame(slot)) {
                    Toast.makeText(MainActivity.this, getResources().getString(
                            R.string.menu_save_gamesaved, slot), Toast.LENGTH_SHORT
                    ).show();
                } else {
                    Toast.makeText(
                            MainActivity.this,
                            R.string.menu_save_failed,
                            Toast.LENGTH_LONG
                    ).show();
                }
        }
    }

    /**
     * Hashes text with the MessageDigest algorithm whose name Host.text returns and keeps the
     * first six hex characters. onCreate compares the result with database.hash. If the algorithm
     * cannot be created, the stack trace is printed and "" is returned, which can never equal a
     * six-character stored value.
     */
    public static String md5Prefix(String text) {
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance(Host.text(""));
        }
        catch (final Exception exception) {
            exception.printStackTrace();

            return "";
        }

        // Each char is cast to a byte, which keeps only its low eight bits. Digits and ASCII
        // letters pass through unchanged; for example, "42" becomes the bytes 0x34 0x32.
        char[] chars = text.toCharArray();
        byte[] bytes = new byte[chars.length];
        for(int c = 0; c < chars.length; c++) {
            bytes[c] = (byte) chars[c];
        }

        final StringBuffer hexString=new StringBuffer();
        final byte[] hash = md.digest(bytes);
        for (int i=0; i<hash.length; ++i) {
            // Masking with 0xFF turns the signed byte into 0..255. For example, byte -1 becomes
            // 255, which is written as "ff".
            final int c = hash[i]&0xFF;
            if(c<16) hexString.append("");
            // Integer.toHexString writes a value below 16 as one digit, for example 5 becomes "5".
            // The length of the joined string therefore depends on the digest bytes.
            hexString.append(Integer.toHexString(c));
        }

        return hexString.toString().substring(0, 6);
    }

    /**
     * Assignment to the quick menu takes two picks. Choosing quick_menu_assign stores the menu
     * info. A following pick from quick_menu_assign_group uses its item id as an index into
     * classSpec.entries and places that entry's itemRef at the stored position. Unassign clears
     * the slot right away.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.quick_menu_assign_group) {
            ListContextInfo info =
                    (ListContextInfo) pendingMenuInfo;
            // The item id must be a valid index into classSpec.entries, and pendingMenuInfo must
            // already have been set by an assign pick.
            gameState.map.setItemAt(
                    gameContext.save.database.classSpec.entries.get(item.getItemId()).itemRef, info.position
            );
            return true;
        }
        switch (item.getItemId()) {
            case R.id.quick_menu_assign:
                pendingMenuInfo = (ListContextInfo) item.getMenuInfo();
                return true;
            case R.id.quick_menu_unassign:
                final ListContextInfo info =
                        (ListContextInfo) item.getMenuInfo();
                // Passing null empties the quick slot at the list position of the long-pressed
                // entry.
                gameState.map.setItemAt(null, info.position);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Adds the message to the saved history and shows the history's recent lines. It differs from
     * appendCombatMessage only in where the colour text comes from (Rules rather than Host). It is
     * used for the extended variants of combat results.
     */
    private void appendStatus(String message) {
        gameContext.save.history.add(message);

        try {
        statusText.setTextColor(
                Color.parseColor(Rules.text(""))
        );
        } catch (RuntimeException e) { } // the colour's text is hidden: the text keeps its own

        // The view shows every line returned by getRecentLines, not only the new message.
        statusText.setText(gameContext.save.history.getRecentLines());
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a line to the history and shows recent lines in the colour whose text comes from Host.
     * Most combat callbacks route their messages through this method.
     */
    private void appendCombatMessage(String message) {
        gameContext.save.history.add(message);

        try {
        statusText.setTextColor(
                Color.parseColor(Host.text(""))
        );
        } catch (RuntimeException e) { } // the colour's text is hidden: the text keeps its own

        statusText.setText(gameContext.save.history.getRecentLines());
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Steps run in a fixed order. The activity finishes early if the application is not ready.
     * Otherwise it takes the shared contexts, loads sounds, inflates the layout, wires the views
     * and then runs the save integrity checks. Several checks call requestRestart, but onCreate
     * keeps going after them. Because of the early finish, fields stay null; onStart and onResume
     * repeat the isReady test before they use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records a wall-clock timestamp with the application. onStart and onWindowFocusChanged
        // update it again.
        ShusanApplication.setLastActive(System.currentTimeMillis());

        ShusanApplication application = ShusanApplication.from(this);
        if (!application.isReady()) {
            finish();
            return;
        }

        ScreenSettings settings = application.getScreenSettings();
        application.appState.loaded = false;
        gameContext = application.getGameContext();
        gameState = application.getGameContext2();

        application.registerActivity(this);
        // the sounds of the fights and the loot, as the game screen loads them
        SoundManager.init(getApplicationContext());
        SoundManager.loadSounds();
        messageFormatter = new ScreenPresenter(gameContext, application.getGameContext2(), getResources());
        // The layout must be inflated before any findViewById call below. Otherwise each lookup
        // would return null.
        setContentView(R.layout.mmain);

        mainView = (MainView) findViewById(R.id.main_mainview);
        statusView = (StatusView) findViewById(R.id.main_statusview);
        combatView = (CombatView) findViewById(R.id.main_combatview);
        quickItemView = (QuickitemView) findViewById(R.id.main_quickitemview);
        controller = new GameController(gameState, gameContext, this);
        VirtualDpadView virtualDpad = (VirtualDpadView) findViewById(R.id.main_virtual_dpad);
        toolboxView = (ToolboxView) findViewById(R.id.main_toolboxview);

        // Links the status view to the toolbox and quick-item views before their listeners and
        // settings are set up.
        statusView.attach(toolboxView, quickItemView);

        statusText = (TextView) findViewById(R.id.statusview_statustext);
        statusText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping either status text hides that view. The text stays in the history.
                getStatusText(MainActivity.this).setVisibility(View.GONE);
            }
        });
        secondaryStatusText = (TextView) findViewById(R.id.statusview_statustext01);
        secondaryStatusText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSecondaryStatusText(MainActivity.this).setVisibility(View.GONE);
            }
        });

        // hideStatus also marks a separator in the history, so each start of the screen adds one.
        hideStatus();
        hideSecondaryStatus();

        quickItemView.setVisibility(View.GONE);
        quickItemView.setListener(this);
        quickItemView.setSettings(settings);
        // Each bringToFront moves that view to the top. Because statusView is raised last it ends
        // up above combatView, which is above toolboxView, which is above quickItemView.
        quickItemView.bringToFront();
        toolboxView.bringToFront();
        combatView.bringToFront();
        statusView.bringToFront();

        // The counter's value is rendered as decimal text, hashed, and compared with the stored
        // hash. For example, a counter of 42 must match md5Prefix("42"). Any mismatch calls
        // requestRestart.
        if (!md5Prefix(gameContext.save.database.counter.getValue() + "").equals(gameContext.save.database.hash)) {
            ShusanApplication.getInstance().requestRestart();
        }

        // Passes the saved seed to the application and resets the slot to 0 and pendingFlag to
        // false before the seed checks run.
        ShusanApplication.setSeed(gameContext.save.database.seed);
        ShusanApplication.setSlot(0);
        ShusanApplication.getInstance().pendingFlag = false;

        // The seed written as decimal text must equal seedHash. For example, seed 1234 needs
        // seedHash "1234".
        if (!(gameContext.save.database.seed + "").equals(gameContext.save.database.seedHash)) {
            ShusanApplication.getInstance().requestRestart();
        }

        if (gameContext.save.database.seed != ShusanApplication.getSeed()) {
            ShusanApplication.getInstance().requestRestart();
        }

        if (!(gameContext.save.database.seed + "").equals(gameContext.save.database.seedHash)) {
            ShusanApplication.getInstance().requestRestart();
        }

        // A positive coin total held by the application overwrites the saved coins. A total of
        // zero or less leaves the save's coins unchanged.
        if (ShusanApplication.getCoins() > 0) {
            gameContext.save.database.coins = ShusanApplication.getCoins();
            ShusanApplication.setCoins(ShusanApplication.getCoins());
        }

        if (!gameContext.save.database.isConsistent()) {
            ShusanApplication.getInstance().requestRestart();
        }

        // A counter value above 175 calls requestRestart. A value of 175 or below passes.
        if (gameContext.save.database.counter.getValue() > 175) {
            ShusanApplication.getInstance().requestRestart();
        }

        // The system service name comes from Host.text. A null manager skips the device checks
        // entirely.
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Host.text("")));
        if (telephonyManager != null) {
            if (telephonyManager.getDeviceId() != null) {
                deviceId = telephonyManager.getDeviceId();
            }
            // The serial prefix is taken only when the serial has more than seven characters.
            // Otherwise the eight-character default stays in place.
            if (DeviceInfo.getSerial(this) != null && DeviceInfo.getSerial(this).length() > 7) {
                deviceIdPrefix = DeviceInfo.getSerial(this).substring(0, 7);
            }
            // Devices are compared only when the stored deviceHash is longer than three
            // characters.
            if (gameContext.save.database.deviceHash.length() > 3 || gameContext.save.database.deviceHash.length() > 3) {
                // The check fails only when both the device id and the seven-character serial
                // prefix differ from the stored value. In that case alerted is set and a long
                // toast shows the Rules text.
                if (!deviceId.equals(gameContext.save.database.deviceHash) && !deviceIdPrefix.substring(0, 7).equals(gameContext.save

                        .database
                        .deviceHash)) {

                    ShusanApplication.getInstance().alerted = true;

                    Toast.makeText(
                            this,
                            Rules.text(""),
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
    }

    /**
     * Adds nothing to the menu itself. It only hands off to the superclass.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public static String getPendingText(MainActivity instance) {
        return instance.pendingText;
    }

    /**
     * gameContext is null when onCreate finished early, and the null check guards that case. With
     * a paused battle the shop stops it with stopBattle(false) before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (gameContext != null && gameContext.save.stats.paused) {
            gameState.shop.stopBattle(false);
        }

        super.onDestroy();
    }

    /**
     * Allows at most one autosave every 200 seconds. For example, with the last save at 1,000,000
     * ms, a call at 1,150,000 returns false, and a call at 1,200,000 returns true and records that
     * new time. The field starts at 0, so the first call passes.
     */
    private boolean canAutoSave() {
        long time = System.currentTimeMillis();

        if (time - lastAutoSaveTime < 200 * 1000) {
            return false;
        }

        lastAutoSaveTime = time;
        return true;
    }

    /**
     * A non-null description plays a sound whatever the result. Modes 1 and 4 allow the notice.
     * Mode 5 allows it only when the state has no entries. Every other mode suppresses it.
     */
    private boolean canShowEncounter(SaveState state) {
        if (state.getDescription() != null) {
            SoundManager.play(Rules.text(""), 1.0f, false);
        }

        switch (gameState.saveData.mode) {
            case 1:
            case 4:
                return true;
            case 5:
                return state.hasNoEntries();
        }
        return false;
    }

    /**
     * Looks up the display text and, when one exists, posts message code 2. The handler then shows
     * the text through showTimedMessage. A null lookup posts nothing.
     */
    @Override
    public void onEnter(MessageEvent event) {
        pendingText = messageFormatter.lookupValue(event.text);
        if (pendingText != null) {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    public static TextView getStatusText(MainActivity instance) {
        return instance.statusText;
    }

    /**
     * Shows the rest dialog for the event through CombatDialogs.
     */
    @Override
    public void onExit(MessageEvent event) {
        CombatDialogs.showRestDialog(this, gameState,
                event);
    }

    /**
     * Pauses the inventory and cancels pending debounced item work before saving. saveGame(0) runs
     * only while the application's foreground flag is set, a flag that onWindowFocusChanged
     * maintains.
     */
    @Override
    public void onPause() {
        super.onPause();

        gameState.inventory.pause();
        gameState.items.cancelDebounce();

        if (ShusanApplication.getInstance().foreground) {
            saveGame(0);
        }
    }

    /**
     * Static wrapper that the handler's case 1 uses to hide the secondary text.
     */
    public static void hideSecondaryStatusFor(MainActivity instance) {
        instance.hideSecondaryStatus();
    }

    @Override
    public void onPause2(MessageEvent event) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Adds the hero-death line with the given index, plays a sound and clears both the pending and
     * the active encounter held by the application.
     */
    @Override
    public void onIndexChanged(int index) {
        appendCombatMessage(getString(R.string.combat_hero_dies, index));

        SoundManager.play(Host.text(""), 1.0f, false);
        ShusanApplication.setPendingEncounter(null);
        ShusanApplication.setActiveEncounter(null);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onReset2() {
    }

    @Override
    public void onRefresh2() {
        // Adds the failed-flee line to the combat history.
        appendCombatMessage(getString(R.string.combat_flee_failed));
    }

    /**
     * A paused battle is aborted with abortBattle(true) before writing, so the battle is no longer
     * paused when the save is made. The result of writeSave is returned; onActivityResult uses it
     * to pick the toast, while onPause and onItemFocused ignore it. The display info includes the
     * hero's current level.
     */
    private boolean saveGame(int slot) {
        if (gameContext.save.stats.paused) {
            gameState.shop.abortBattle(true);
        }

        return Savegames.writeSave(gameContext,this, slot, getString(R.string.savegame_currenthero_displayinfo01, gameContext.save.database.getLevel()));
    }

    /**
     * Adds the flee-started line to the combat history.
     */
    @Override
    public void onReset3() {
        appendCombatMessage(getString(R.string.combat_begin_flee));
    }

    /**
     * Skips all work if the application is not ready. Otherwise it resets the seed, runs range and
     * validity checks that can call requestRestart, resumes the inventory and refreshes all four
     * views.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!ShusanApplication.from(this).isReady()) {
            return;
        }

        ShusanApplication.setSeed(gameContext.save.database.seed);
        GameState database = gameContext.save.database;

        // Restart when saved values are out of their allowed ranges
        if (database.getStrength() > 9500 || database.getSpeed() > 9500
                || database.getBuffs().max.getValue() > 9500 || database.classSpec.gold.getValue() > 352000
                || database.getEnergy() > 9200 || database.counter.getValue() < -1
                || database.level.getValue() > 126) {
            ShusanApplication.getInstance().requestRestart();
        }

        // Current values may exceed their maximums by a fixed margin. For example, with maxMp 300
        // an MP of 1300 passes and 1301 fails; with maxHp 500 an HP of 700 passes and 701 fails.
        // MP below -100 also fails.
        if (database.mp.value.getValue() > database.getMaxMp() + 1000
                || database.hp.value.getValue() > database.getMaxHp() + 200
                || database.mp.value.getValue() < -100) {
            ShusanApplication.getInstance().requestRestart();
        }

        if (!database.isValid()) {
            ShusanApplication.getInstance().requestRestart();
        }

        if (database.isBlocked(gameContext)) {
            ShusanApplication.getInstance().requestRestart();
        }

        // Undoes the inventory pause from onPause before the views are redrawn.
        gameState.inventory.resume();

        refreshViews();
    }

    /**
     * Hides only the secondary text. Unlike hideStatus, it adds no history separator.
     */
    private void hideSecondaryStatus() {
        secondaryStatusText.setVisibility(View.GONE);
    }

    /**
     * Reports a hit by the hero. Each of the eight counters that is non-null adds a line with its
     * skill name and count. Counters 1 to 6 use the herohitjineng string and counters 7 and 8 use
     * herohitjineng01. Next comes the hit line: critical chooses the critical string, and extended
     * sends the x-prefixed string through appendStatus. A kill adds a final line.
     */
    @Override
    public void onItemChanged(Encounter item, ActionResult results) {
        String monsterName = item.getName();

        if (results.counter1 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter1)),
                            results.count1
                    )
            );
        }
        if (results.counter2 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter2)),
                            results.count2
                    )
            );
        }
        if (results.counter3 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter3)),
                            results.count3
                    )
            );
        }
        if (results.counter4 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter4)),
                            results.count4
                    )
            );
        }
        if (results.counter5 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter5)),
                            results.count5
                    )
            );
        }
        if (results.counter6 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter6)),
                            results.count6
                    )
            );
        }
        if (results.counter7 != null) {

            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter7)),
                            results.count7
                    )
            );
        }
        if (results.counter8 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter8)),
                            results.count8
                    )
            );
        }

        // Four cases come from two flags. For example, critical and not extended gives
        // combat_result_herohitcritical through appendCombatMessage, while not critical and
        // extended gives xcombat_result_herohit through appendStatus.
        if (results.critical) {
            if (!results.extended) {
                appendCombatMessage(getString(R.string.combat_result_herohitcritical,
                                monsterName, results.damage
                        )
                );
            } else {
                appendStatus(getString(R.string.xcombat_result_herohitcritical,
                                monsterName, results.damage
                        )
                );
            }
        } else {
            if (!results.extended) {
                appendCombatMessage(getString(R.string.combat_result_herohit,
                                monsterName, results.damage
                        )
                );
            } else {
                appendStatus(getString(R.string.xcombat_result_herohit,
                                monsterName, results.damage
                        )
                );
            }
        }

        // The kill line repeats the monster name and the damage of this hit.
        if (results.killed) {
            appendCombatMessage(getString(R.string.combat_result_herokillsmonster, monsterName, results.damage));
        }
    }

    /**
     * Static wrapper used by the handler's case 2.
     */
    public static void showTimedMessageFor(MainActivity instance, String message) {
        instance.showTimedMessage(message);
    }

    /**
     * Redraws the status, quick-item, combat and toolbox views. onResume calls it after the state
     * checks.
     */
    private void refreshViews() {
        statusView.update();
        quickItemView.update();
        combatView.refresh();
        toolboxView.refresh();
    }

    /**
     * Closes the main status panel and marks a history separator. onClose does the same.
     */
    @Override
    public void onBack() {
        hideStatus();
    }

    /**
     * Updates the timestamp even when the application is not ready. Listener registration happens
     * only when it is ready, which matches the early finish in onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();

        ShusanApplication.setLastActive(System.currentTimeMillis());

        if (!ShusanApplication.from(this).isReady()) {
            return;
        }

        registerListeners();
    }

    /**
     * Detaches every listener and stops the controller, so no game callbacks reach a stopped
     * activity.
     */
    @Override
    public void onStop() {
        super.onStop();

        unregisterListeners();
    }

    @Override
    public void onItemSelected(Encounter entry) {
    }

    /**
     * Reports that a monster moved. A null entry adds nothing.
     */
    @Override
    public void onItemSelected2(Encounter item) {
        if (item != null) {
            appendCombatMessage(getString(R.string.combat_result_monstermoved, item.getName()));
        }
    }

    @Override
    public void onClose() {
        hideStatus();
    }

    /**
     * Records a separator in the history each time the panel is hidden, then hides the view.
     */
    private void hideStatus() {
        gameContext.save.history.markSeparator();
        statusText.setVisibility(View.GONE);
    }

    @Override
    public void onItemLongPressed(Encounter entry) {
    }

    /**
     * Adds the not-enough-action-points line to the combat history.
     */
    @Override
    public void onClear() {
        appendCombatMessage(getString(R.string.combat_not_enough_ap));
    }

    @Override
    public void onTextInput(Encounter item,
                            String text) {

    }

    @Override
    public void visitLink(final ZoneState map,
                          final Point current) {

    }

    @Override
    public void visitNodes(final Point start,
                           final Point end) {

    }

    /**
     * Reports a miss that names the current key's name. The miss line goes through appendStatus
     * when extended is set and through appendCombatMessage otherwise. All eight counter lines use
     * herohitjineng01 and go through appendCombatMessage.
     */
    @Override
    public void onItemAdded(Encounter item,
                            ActionResult results) {
        if (results.extended) {
            appendStatus(getString(
                    R.string.xcombat_result_mheromiss,
                    gameContext.save.currentKey.getName()
            ));
        } else {
            appendCombatMessage(getString(
                    R.string.combat_result_mheromiss,
                    gameContext.save.currentKey.getName()
            ));
        }

        if (results.counter1 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter1)),
                            results.count1
                    )
            );
        }
        if (results.counter2 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter2)),
                            results.count2
                    )
            );
        }
        if (results.counter3 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter3)),
                            results.count3
                    )
            );
        }
        if (results.counter4 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter4)),
                            results.count4
                    )
            );
        }
        if (results.counter5 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter5)),
                            results.count5
                    )
            );
        }
        if (results.counter6 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter6)),
                            results.count6
                    )
            );
        }
        if (results.counter7 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter7)),
                            results.count7
                    )
            );
        }
        if (results.counter8 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter8)),
                            results.count8
                    )
            );
        }
    }

    /**
     * Reports a hero miss without naming anyone. It routes the same way on extended, then adds a
     * herohitjineng01 line for each non-null counter.
     */
    @Override
    public void onItemResized(Encounter item,
                             ActionResult results) {
        if (results.extended) {
            appendStatus(getString(R.string.xcombat_result_heromiss));
        } else {
            appendCombatMessage(getString(R.string.combat_result_heromiss));
        }

        if (results.counter1 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter1)),
                            results.count1
                    )
            );
        }
        if (results.counter2 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter2)),
                            results.count2
                    )
            );
        }
        if (results.counter3 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter3)),
                            results.count3
                    )
            );
        }
        if (results.counter4 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter4)),
                            results.count4
                    )
            );
        }
        if (results.counter5 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter5)),
                            results.count5
                    )
            );
        }
        if (results.counter6 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter6)),
                            results.count6
                    )
            );
        }
        if (results.counter7 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter7)),
                            results.count7
                    )
            );
        }
        if (results.counter8 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter8)),
                            results.count8
                    )
            );
        }
    }

    /**
     * Builds a label for the state and opens the bag dialog with it.
     */
    @Override
    public void onItemAdded(SaveState item) {
        String label = CombatDialogs.buildLabel(this, item);
        CombatDialogs.showBagDialog(this, gameState,
                gameContext, item, label);
    }

    /**
     * Mode 2 shows nothing. Otherwise the collection is merged into one state, canShowEncounter
     * decides (and may play a sound), and a long toast shows the built message. An empty message
     * is dropped by showToast.
     */
    @Override
    public void onItemsAdded(Collection<SaveState> items,
                             int fromIndex) {
        if (gameState.saveData.mode == 2) {
            return;
        }

        SaveState stateAll = SaveState.mergeAll(items, gameContext);
        if (!canShowEncounter(stateAll)) {
            return;
        }

        String text = CombatDialogs.buildMessage(this, stateAll, fromIndex);
        showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * Ignores null or empty text. While the previous Toast is still reachable, its text and
     * duration are replaced and it is shown again instead of a second Toast being created.
     */
    private void showToast(String text, int duration) {
        if (text == null) {
            return;
        }
        if (text.length() == 0) {
            return;
        }

        Toast toast = null;
        if (toastRef != null) {
            toast = toastRef.get();
        }

        if (toast == null) {
            toast = Toast.makeText(this, text, duration);
            toastRef = new WeakReference<>(toast);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }

        toast.show();
    }

    /**
     * Reverses registerListeners. The controller is stopped first here and started last there, so
     * it runs only while every listener is attached.
     */
    private void unregisterListeners() {
        controller.stop();

        combatView.unregister();
        mainView.unregisterListeners();

        quickItemView.unregister();
        statusView.unregister();

        gameState.items.renderer.unregister(this);
        gameState.shop.battleLog.unregister(this);
        gameState.shop.commandQueue.unregister(this);
        gameState.battle.inventory.unregister(this);
    }

    /**
     * A null monster adds nothing. Otherwise the monster-miss line is chosen by the extended flag,
     * then a herohitjineng line is added for each non-null counter.
     */
    @Override
    public void onItemRemoved(Encounter item,
                              ActionResult results) {
        if (item == null) {
            return;
        }

        if (!results.extended) {
            appendCombatMessage(getString(R.string.combat_result_monstermiss,
                            item.getName()
                    )
            );
        } else {
            appendStatus(getString(R.string.xcombat_result_monstermiss,
                            item.getName()
                    )
            );
        }

        if (results.counter1 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter1)),
                            results.count1
                    )
            );
        }
        if (results.counter2 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter2)),
                            results.count2
                    )
            );
        }
        if (results.counter3 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter3)),
                            results.count3
                    )
            );
        }
        if (results.counter4 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter4)),
                            results.count4
                    )
            );
        }
        if (results.counter5 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter5)),
                            results.count5
                    )
            );
        }
        if (results.counter6 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter6)),
                            results.count6
                    )
            );
        }
        if (results.counter7 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter7)),
                            results.count7
                    )
            );
        }
        if (results.counter8 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter8)),
                            results.count8
                    )
            );
        }
    }

    /**
     * Uses the same mode-2 and canShowEncounter gates as onItemsAdded, but for a single state and
     * with the removed-message text.
     */
    @Override
    public void onItemRemoved(SaveState item) {
        if (gameState.saveData.mode == 2) {
            return;
        }
        if (!canShowEncounter(item)) {
            return;
        }

        String message = CombatDialogs.buildRemoved(this, item);
        showToast(message, Toast.LENGTH_LONG);
    }

    /**
     * Unlike the other loot callbacks, this one has no mode check. It merges the states, builds a
     * title and always opens the loot dialog.
     */
    @Override
    public void onItemsRemoved(Collection<SaveState> items,
                               int fromIndex) {
        SaveState stateAll = SaveState.mergeAll(items, gameContext);
        String text = CombatDialogs.buildTitle(this, stateAll, fromIndex);

        CombatDialogs.showLootDialog(this, gameState,
                gameContext, items, stateAll, text);
    }

    /**
     * Reports a hit that names both the current key and the monster. Critical and extended choose
     * among four strings the same way onItemChanged does. Counter lines use herohitjineng, and a
     * kill adds the final line.
     */
    @Override
    public void onItemUpdated(Encounter item,
                              ActionResult results) {
        String monsterName = item.getName();
        if (results.critical) {
            if (!results.extended) {
                appendCombatMessage(getString(
                        R.string.combat_result_mherohitcritical,
                        gameContext.save.currentKey.getName(),
                        monsterName,
                        results.damage
                ));
            } else {
                appendStatus(getString(
                        R.string.xcombat_result_mherohitcritical,
                        gameContext.save.currentKey.getName(),
                        monsterName,
                        results.damage
                ));
            }
        } else {
            if (!results.extended) {
                appendCombatMessage(getString(
                        R.string.combat_result_mherohit,
                        gameContext.save.currentKey.getName(),
                        monsterName,
                        results.damage
                ));
            } else {
                appendStatus(getString(
                        R.string.xcombat_result_mherohit,
                        gameContext.save.currentKey.getName(),
                        monsterName,
                        results.damage
                ));
            }
        }

        if (results.counter1 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter1)),
                            results.count1
                    )
            );
        }
        if (results.counter2 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter2)),
                            results.count2
                    )
            );
        }
        if (results.counter3 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter3)),
                            results.count3
                    )
            );
        }
        if (results.counter4 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter4)),
                            results.count4
                    )
            );
        }
        if (results.counter5 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter5)),
                            results.count5
                    )
            );
        }
        if (results.counter6 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter6)),
                            results.count6
                    )
            );
        }
        if (results.counter7 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter7)),
                            results.count7
                    )
            );
        }
        if (results.counter8 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter8)),
                            results.count8
                    )
            );
        }

        if (results.killed) {
            appendCombatMessage(getString(
                    R.string.combat_result_herokillsmonster,
                    monsterName,
                    results.damage
            ));
        }
    }

    /**
     * Before reporting a monster hit, this checks that the wall clock has not jumped relative to
     * elapsedRealtime. After more than ten jumps it shows a dialog, disposes the forces, clears
     * the battle and returns before any combat text is added.
     */
    @Override
    public void onItemMoved(Encounter item,
                            ActionResult results) {

        long updateTime = SystemClock.elapsedRealtime();
        long currentTime = System.currentTimeMillis();

        // Detect changes of the wall clock relative to the time since boot
        if (bootTimeOffset == 0) {
            bootTimeOffset = currentTime - updateTime;

        } else {
            // Checked before the drift test, so the twelfth and every later call after eleven
            // counted jumps takes this path. timeWarnCount is never reset in this class.
            if (timeWarnCount > 10) {
                ShusanApplication.setLastActive(System.currentTimeMillis());

                DialogBuilder builder = new DialogBuilder(this);
                builder.setMessage(Rules.text(""));
                builder.setPositiveButton(Host.text(""), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.create().show();

                gameState.forces.dispose(gameContext.save.database);
                gameState.battle.clear();

                return;
            } else if (bootTimeOffset - (currentTime - updateTime) > 1000
                    || bootTimeOffset - (currentTime - updateTime) < -1000) {
                bootTimeOffset = currentTime - updateTime;
                timeWarnCount = timeWarnCount + 1;
            }
        }

        // Once the clock check passes, critical and extended choose among the four monster-hit
        // strings. Counter lines then use herohitjineng01.
        String monsterName = item.getName();
        if (results.critical) {
            if (!results.extended) {
                appendCombatMessage(getString(R.string.combat_result_monsterhitcritical,
                                monsterName, results.damage
                        )
                );
            } else {
                appendStatus(getString(R.string.xcombat_result_monsterhitcritical,
                                monsterName, results.damage
                        )
                );
            }
        } else {
            if (!results.extended) {
                appendCombatMessage(getString(R.string.combat_result_monsterhit,
                                monsterName, results.damage
                        )
                );
            } else {
                appendStatus(getString(R.string.xcombat_result_monsterhit,
                                monsterName, results.damage
                        )
                );
            }
        }

        if (results.counter1 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter1)),
                            results.count1
                    )
            );
        }
        if (results.counter2 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter2)),
                            results.count2
                    )
            );
        }
        if (results.counter3 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter3)),
                            results.count3
                    )
            );
        }
        if (results.counter4 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter4)),
                            results.count4
                    )
            );
        }
        if (results.counter5 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter5)),
                            results.count5
                    )
            );
        }
        if (results.counter6 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter6)),
                            results.count6
                    )
            );
        }
        if (results.counter7 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter7)),
                            results.count7
                    )
            );
        }
        if (results.counter8 != null) {
            appendCombatMessage(getString(R.string.combat_result_herohitjineng01,
                            getString(SkillInfoActivity.getSkillNameRes(results.counter8)),
                            results.count8
                    )
            );
        }
    }

    /**
     * Time of the last autosave allowed by canAutoSave, in wall-clock milliseconds. The value 0
     * lets the first check pass.
     */
    public long lastAutoSaveTime = 0;

    /**
     * Adds this activity to the four game-state listener lists and registers each view's own
     * listeners. The controller is started only after that.
     */
    private void registerListeners() {
        gameState.battle.inventory.register(this);
        gameState.shop.commandQueue.register(this);
        gameState.shop.battleLog.register(this);
        gameState.items.renderer.register(this);

        statusView.register();
        quickItemView.register();
        mainView.registerListeners();
        combatView.register();

        controller.start();
    }

    /**
     * Called when an entry gets focus. A finished battle is first stopped with stopBattle(true)
     * and pendingFlag is set. The work then depends on the handler type. The seed check runs after
     * that, and finally an autosave if the throttle and the foreground flag allow it.
     */
    @Override
    public void onItemFocused(Encounter item) {
        if (gameState.shop.isFinished()) {
            gameState.shop.stopBattle(true);
        }

        ShusanApplication.getInstance().pendingFlag = true;

        if (item.getHandler() == BreakPoint.SkillType.ITEM) {
            // An ITEM handler advances the application's time by one, clears both encounter
            // references and clears the battle.
            ShusanApplication.setTime(ShusanApplication.getTime() + 1);
            ShusanApplication.setPendingEncounter(null);
            ShusanApplication.setActiveEncounter(null);
            gameState.battle.clear();

        } else if (item.getHandler() == BreakPoint.SkillType.SKILL) {
            gameState.battle.clear();

            if (ShusanApplication.getCurrentEncounter() != null) {
                // With a current encounter, its stats are rebuilt from the elapsed time divided by
                // 4006. For example, elapsed 2003 gives a factor of 0.5. Health 100 becomes 80,
                // strength 50 becomes 40, defense 40 becomes 32 + 20 = 52, and MP max 200 becomes
                // 160 + 100 = 260. Each term is truncated to an int on its own.
                float elapsedFactor = ShusanApplication.getElapsed() / 4006.0f;
                gameState.forces.dispose(item);

                Encounter monster = ShusanApplication.getCurrentEncounter();

                monster.health = new ObfuscatedCounter((int) (monster.health.getValue() * 0.8f));
                monster.strength = new ObfuscatedCounter((int) (monster.strength.getValue() * 0.8f));
                monster.defense = new ObfuscatedCounter((int) (monster.defense.getValue() * 0.8f) + (int) (monster.defense.getValue() * elapsedFactor));
                int maxMp = (int) (monster.mp.max.getValue() * 0.8f) + (int) (monster.mp.max.getValue() * elapsedFactor);
                // The same value is passed as both arguments. commitTotal runs only after all of
                // the stats have been replaced.
                monster.mp.set(maxMp, maxMp);
                monster.commitTotal();

            }

            if (ShusanApplication.getActiveEncounter() == null) {
                ShusanApplication.setActiveEncounter(null);
            }
        }

        // Repeats the seed check from onCreate: the decimal seed must equal seedHash and must
        // match the application's seed.
        if (!(gameContext.save.database.seed + "").equals(gameContext.save.database.seedHash)
                || gameContext.save.database.seed != ShusanApplication.getSeed()) {
            ShusanApplication.getInstance().requestRestart();
        }

        if (canAutoSave()) {
            if (ShusanApplication.getInstance().foreground) {
                saveGame(0);
            }
        }

    }

    /**
     * Sets the application's foreground flag, which gates the saves in onPause and onItemFocused,
     * and updates the timestamp. Gaining focus also clears all twenty-one reset flags.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            ShusanApplication.setLastActive(System.currentTimeMillis());
            ShusanApplication.getInstance().foreground = true;
            ShusanApplication.getInstance().resetFlag1 = false;
            ShusanApplication.getInstance().resetFlag2 = false;
            ShusanApplication.getInstance().resetFlag3 = false;
            ShusanApplication.getInstance().resetFlag4 = false;
            ShusanApplication.getInstance().resetFlag5 = false;
            ShusanApplication.getInstance().resetFlag6 = false;
            ShusanApplication.getInstance().resetFlag7 = false;
            ShusanApplication.getInstance().resetFlag8 = false;
            ShusanApplication.getInstance().resetFlag9 = false;
            ShusanApplication.getInstance().resetFlag10 = false;
            ShusanApplication.getInstance().resetFlag11 = false;
            ShusanApplication.getInstance().resetFlag12 = false;
            ShusanApplication.getInstance().resetFlag13 = false;
            ShusanApplication.getInstance().resetFlag14 = false;
            ShusanApplication.getInstance().resetFlag15 = false;
            ShusanApplication.getInstance().resetFlag16 = false;
            ShusanApplication.getInstance().resetFlag17 = false;
            ShusanApplication.getInstance().resetFlag18 = false;
            ShusanApplication.getInstance().resetFlag19 = false;
            ShusanApplication.getInstance().resetFlag20 = false;
            ShusanApplication.getInstance().resetFlag21 = false;
        } else {
            ShusanApplication.getInstance().foreground = false;
            ShusanApplication.setLastActive(System.currentTimeMillis());
        }
    }

    /**
     * Stored wall-clock time minus elapsedRealtime, used by onItemMoved. Zero means no value has
     * been recorded yet.
     */
    public long bootTimeOffset = 0;

    /**
     * Number of clock jumps seen by onItemMoved. Once it is above ten, every later call shows the
     * clock dialog.
     */
    public int timeWarnCount = 0;
    /**
     * Shows the message in the secondary text, using the colour from Host when that parses. Any
     * running animation is cleared and a hide task is scheduled for 10000 ms later. The previous
     * task is cancelled first, so repeated messages each get a full ten seconds.
     */
    private void showTimedMessage(String message) {

        try {
        secondaryStatusText.setTextColor(Color.parseColor(Host.text("")));
        } catch (RuntimeException e) { } // the colour's text is hidden: the text keeps its own
        secondaryStatusText.setText(message);
        secondaryStatusText.clearAnimation();
        secondaryStatusText.setVisibility(View.VISIBLE);
        if (hideTimer != null) {
            if (hideTask != null) {
                hideTask.cancel();
            }
            hideTask = new RefreshTask(this);
            hideTimer.schedule(hideTask, 10000);
        }
    }

    /**
     * Created with the default constructor, so it runs on the looper of the thread that constructs
     * the activity. Code 2 shows pendingText if it is still non-null, and code 1 hides the
     * secondary text. Other codes are passed only to the superclass.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (getPendingText(MainActivity.this) != null) {
                        showTimedMessageFor(MainActivity.this,
                                getPendingText(MainActivity.this));
                    }
                    break;
                case 1:
                    hideSecondaryStatusFor(MainActivity.this);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * When ConversationActivity.start returns true the conversation takes over and no monster
     * dialog is shown. Otherwise the monster dialog opens for the item.
     */
    @Override
    public void onSelect(Encounter item) {
        if (ConversationActivity.start(this, item)) return;
        CombatDialogs.showMonsterDialog(this, gameState,
                item);
    }
}
