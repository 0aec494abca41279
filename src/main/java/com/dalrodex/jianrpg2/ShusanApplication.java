/*
 * Holds the process-wide game state. onCreate builds the GameContext and the GameContext2 made
 * over it, and every screen reaches them through from(context) or the static instance. loadData
 * loads the game data once per process, and init adds a playable game by loading slot 0 or
 * starting one with newGame. Beyond that, the class stores static and instance flags, counters and
 * values that screens write and read. Many forwarding methods funnel into setLastActive, flagAlert
 * and registerActivity. setPingTime keeps a network time that now() advances with the device's
 * elapsed-time clock.
 */
package com.dalrodex.jianrpg2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.SystemClock;

import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.Encounter;
import com.valledor.GameContext;
import com.valledor.GameContext2;
import com.valledor.Lookup;
import com.valledor.ObfuscatedCounter;
import com.valledor.ScreenSettings;
import com.dalrodex.jianrpg2.resource.ResourceLoader;
import com.valledor.SaveGame;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's Application: the one place every screen reaches for the game data, the screen settings and
 * the state that outlives a single activity.
 */
public final class ShusanApplication extends Application {

    /**
     * Set in onCreate. getInstance, getSettings and getSession return it, and setLastActive
     * dereferences it, so until onCreate runs they return null or throw.
     */
    private static ShusanApplication instance;

    /** Version of this build; the start screen shows the new-version notice once per version. */
    public static ObfuscatedCounter versionCounter = new ObfuscatedCounter(1);
    /** Format version written into save slot headers. */
    public static ObfuscatedCounter saveVersion = new ObfuscatedCounter(1);

    public static int stage;
    private static int mode;
    /**
     * These are written only through setUser, setToken, setSession, setSource, setPending and
     * setCurrent below. source and current are read back as Encounters.
     */
    private static Object user, token, session;
    private static Object source, pending, current;
    private static boolean tapLoginPending, debug;
    public static boolean busy;
    /** The libGDX map loads its zone again on the next frame (pendingMapName: the zone to go to, "" = the same). */
    public static boolean pendingRefresh;
    public static String pendingMapName = "";
    /** Mutes the libGDX map's hit sounds; the hero's death clears it. */
    public static boolean soundsMuted;
    /** The hero touched a map object of the libGDX map. */
    public static boolean collided;
    public static boolean pendingFlag;
    public static String pendingTarget;
    /** A reset the hero tab asked for (its dashihui button), with the text to show for it. */
    public static boolean pendingReset;
    public static String pendingMessage = "";
    private static int rewardMode;
    private static int tickCount;
    private static int stepCountX, stepCountY;
    /**
     * The same list object is returned by every getPendingList call, so all callers share and
     * change one list.
     */
    private static final List<Object> pendingList = new ArrayList<>();
    /** The current game's seed, its save slot and the coins carried over to it. */
    private static int seed;
    private static int slot;
    private static int coins;
    /** How many special monsters were beaten this session. */
    private static int time;
    /**
     * This is taken when the class is initialized, and getElapsed measures from it.
     */
    private static final long startTime = System.currentTimeMillis();

    /** Network time (ms) from the time servers, 0 while unknown, and the elapsedRealtime it was set at. */
    private static long networkTime, networkTimeAt;
    private static int launchCount;
    private static String topUserId;
    /** The luck ("fengshui") level and its copy as text; a level whose copy differs was tampered with. */
    private static int fengshuiLevel;
    /**
     * "0" matches fengshuiLevel's starting value of 0, so prepareFengshui leaves a fresh process
     * alone.
     */
    private static String fengshuiKey = "0";

    private final Lookup lookup = new Lookup();
    private final ScreenSettings settings = new ScreenSettings();
    private GameContext gameContext;
    private GameContext2 gameContext2;
    private boolean initialized;
    /**
     * A weak reference does not keep the registered activity alive; requestRestart finishes it
     * only if it still exists.
     */
    private WeakReference<Activity> currentActivity;
    private long lastActive;

    public long pingDelta;
    /** The hero screen's data must be shown anew; cleared when its last tab resumes. */
    public boolean needsRefresh;
    /** Offset of the time the online screens count with; the hero tab sets it on resuming. */
    public ObfuscatedCounter timeOffset = new ObfuscatedCounter(0);
    public boolean policyPending = true;
    public boolean locked, alerted;
    public boolean soundEnabled = true;
    /** An online screen is shown and has the focus (each screen writes its own names). */
    public boolean windowFocused, isForeground, hasFocus, focused, visible, isVisible;
    /** The shop lists keep their adapter unset (nothing sets this). */
    public boolean adapterDisabled;
    /** A shown dialog locks the game's input (GameDialog writes these; nothing reads them yet). */
    public boolean dialogShowing, dialogFocused, inputLocked, gamePaused, autoSaveBlocked, touchBlocked, upPressed,
            downPressed, leftPressed, rightPressed, confirmPressed, cancelPressed, menuPressed, runPressed,
            attackPressed, skillPressed, itemPressed, mapPressed, statusPressed, savePressed, loadPressed, autoPressed,
            skipPressed, speedPressed, jumpPressed, talkPressed, longPressActive;
    /** The online screens' counters: purchases checked against the cloud (trialCounter, counter and syncCounter
     *  below 0 until checked), purchases seen (levelCounter) and the tamper flag (100 = flagged). */
    public ObfuscatedCounter trialCounter = new ObfuscatedCounter(-1), counter = new ObfuscatedCounter(-1),
            syncCounter = new ObfuscatedCounter(-1), levelCounter = new ObfuscatedCounter(0);
    /**
     * checks and scoreCounter start as the same counter object as progress. They share it until
     * one of the fields is assigned a new counter, and getStatus reads progress.
     */
    public ObfuscatedCounter progress = new ObfuscatedCounter(0), checks = progress, scoreCounter = progress;
    /** The main screen is shown and has the focus. */
    public boolean foreground;
    /** Cleared each time the main screen gets the focus back. */
    public boolean resetFlag1, resetFlag2, resetFlag3, resetFlag4, resetFlag5, resetFlag6, resetFlag7, resetFlag8,
            resetFlag9, resetFlag10, resetFlag11, resetFlag12, resetFlag13, resetFlag14, resetFlag15, resetFlag16,
            resetFlag17, resetFlag18, resetFlag19, resetFlag20, resetFlag21;
    /** The load/save screen has the focus. */
    public boolean focusFlag19;
    /** Set while the hero screen has the focus: 1 and 3-7 on, the others off. */
    public boolean focusFlag1, focusFlag2, focusFlag3, focusFlag4, focusFlag5, focusFlag6, focusFlag7, focusFlag8,
            focusFlag9, focusFlag10, focusFlag11, focusFlag12, focusFlag13, focusFlag14, focusFlag15, focusFlag16,
            focusFlag17, focusFlag18, focusFlag20, focusFlag21, focusFlag22, focusFlag23, focusFlag24, focusFlag25,
            focusFlag26, focusFlag27;
    /** State of the loaded game that the main screen reads. */
    public final AppState appState = new AppState();
    public boolean started, policyShowing, resumeBlocked, restartRequested, dialogShown, flagB, flagD, gateOpen,
            adShown, sdkReady, loggedIn, hintShown, soundOn, paused, tipShown, fetched, netChecked, muted,
            shareEnabled, updateNeeded, crashed, inBackground, cacheValid, rewardGiven, popupShown;

    @Override
    public void onCreate() {
        super.onCreate();
        launchCount++;
        // instance is set before the contexts are built, so static access already works while
        // GameContext2 is constructed with this app.
        instance = this;
        gameContext = new GameContext();
        gameContext2 = new GameContext2(this, gameContext);
    }

    public static ShusanApplication getInstance() {
        return instance;
    }

    /**
     * Loads the game data once and, when no game is being played, the game saved in slot 0, else a new one:
     * what the libGDX launcher plays.
     */
    public synchronized void init() {
        loadData();
        // Slot 0 is only tried when no game is loaded. If loadGame returns null, newGame starts a
        // game with an empty name.
        if (gameContext.save == null && Savegames.loadGame(this, gameContext, gameContext2, 0) == null) {
            newGame("");
        }
    }

    /** Loads the game data once per process (the native key first, then every data file). */
    public synchronized void loadData() {
        // initialized is set only after every step succeeds, so if loading throws, the next call
        // tries again. synchronized keeps two callers from loading twice.
        if (!initialized) {
            // The native library is loaded before prepare and the data loading.
            System.loadLibrary("resourcekey");
            prepare();
            ResourceLoader.loadAll(gameContext, getResources());
            initialized = true;
        }
    }

    /** A new game: the hero with the data's starting values on the first map that the data lists, where dying brings him back. */
    public void newGame(String name) {
        gameContext.save = new SaveGame();
        gameContext.save.database.setName(name);
        // The hero's starting values come from the newhero integer array.
        gameContext.save.database.begin(getResources().getIntArray(R.array.newhero));
        TypedArray maps = getResources().obtainTypedArray(R.array.loadresource_maps);
        // The first entry of loadresource_maps is taken by resource entry name, and that name is
        // both the saved map and the level loaded below. The TypedArray is recycled once read.
        String first = getResources().getResourceEntryName(maps.getResourceId(0, 0));
        maps.recycle();
        gameContext.save.database.setMap(first, null);
        gameContext2.items.loadLevel(getResources(), null, first, null, 0, 0);
    }

    public static ShusanApplication from(Context context) {
        // If the context's application is not a ShusanApplication, the cast throws
        // ClassCastException.
        return (ShusanApplication) context.getApplicationContext();
    }

    public static ShusanApplication getApp(Context context) { return from(context); }

    /** The password of this install's cloud account: random, made once and kept in the app's own preferences. */
    public static String accountPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        String password = prefs.getString("password", null);
        if (password == null) {
            // The 16 random bytes are read as a positive number and written in hex, which gives at
            // most 32 digits. Leading zero bytes make it shorter.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            password = new BigInteger(1, bytes).toString(16);
            // apply writes the preferences in the background; later reads in this process already
            // see the new value.
            prefs.edit().putString("password", password).apply();
        }
        return password;
    }

    public static ShusanApplication getInstance(Context context) { return from(context); }

    /** This build's version number. */
    public static int getVersion() {
        return versionCounter.getValue();
    }

    /** The settings live on the application itself. */
    public static ShusanApplication getSettings() {
        return instance;
    }

    public void registerActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void attach(Activity activity) { registerActivity(activity); }

    public void track(Activity activity) { registerActivity(activity); }

    public void bindActivity(Activity activity) { registerActivity(activity); }

    public Lookup getLookup() {
        return lookup;
    }

    public ScreenSettings getScreenSettings() {
        return settings;
    }

    public GameContext getGameContext() {
        return gameContext;
    }

    public GameContext2 getGameContext2() {
        return gameContext2;
    }

    public GameContext getModel() { return getGameContext(); }

    public GameContext2 getController() { return getGameContext2(); }

    public GameContext2 getContext2() { return getGameContext2(); }

    /** Makes sure the map's cell sizes are worked out for this display and the user's scaling. */
    public void prepare() {
        // Each size is computed only while it is still 0, so later calls change nothing. The base
        // icon size is set before the user's scale is applied.
        if (gameContext.loader.iconSizeDp == 0) {
            gameContext.loader.computeIconSize(getResources());
        }
        if (gameContext.loader.scaledIconSize == 0) {
            gameContext.loader.applyScale(settings);
        }
    }

    /** The game being played. */
    public SaveGame getSaveManager() {
        return gameContext.save;
    }

    /** True once the game data is loaded. */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized() {
        initialized = true;
    }

    /** True while a loaded game is being played. */
    public boolean isReady() {
        // Both the data and a playable game are needed; isLoaded says the same.
        return initialized && gameContext.isReady();
    }

    public boolean isLoaded() { return isReady(); }

    public GameContext getGameData() { return getGameContext(); }

    public static void setLastActive(long time) {
        // Every last-activity setter below forwards here; before onCreate, instance is null and
        // this throws NullPointerException.
        instance.lastActive = time;
    }

    public static void setLastTouch(long time) {
        setLastActive(time);
    }

    public static void markActive(long time) { setLastActive(time); }

    public static void setLastActiveTime(long time) { setLastActive(time); }

    public static void setLastInteractionTime(long time) { setLastActive(time); }

    public static void touch(long time) { setLastActive(time); }

    public static void fin(long time) { setLastActive(time); }

    public static void updateLastActive(long time) { setLastActive(time); }

    public static void recordActivity(long time) { setLastActive(time); }

    public static void recordTime(long time) { setLastActive(time); }

    public long lastTouchTime() {
        return lastActive;
    }

    /** Marks that a check found the game or the device tampered with. */
    public void flagAlert() {
        // This only sets alerted, and each alias below does exactly the same.
        alerted = true;
    }

    /** The online screens' names for flagAlert (a proxy or VPN seen, the cloud row marked, counts that differ). */
    public void refreshSession() { flagAlert(); }

    public void persist() { flagAlert(); }

    public void lock() { flagAlert(); }

    public void reconnect() { flagAlert(); }

    public void refreshData() { flagAlert(); }

    public void clearPlayRecord() { flagAlert(); }

    public void resetPlayState() { flagAlert(); }

    /** The app itself, as the monster screen reaches it; monitor.getStatus() is the flag value of progress. */
    public static ShusanApplication getSession() { return instance; }

    /**
     * monitor always refers to this object, so monitor.getStatus() is this object's getStatus.
     */
    public final ShusanApplication monitor = this;

    public int getStatus() { return progress.getValue(); }

    public static void setPingTime(long time) {
        networkTime = time;
        // The elapsedRealtime at the moment of setting is kept so that now() can add the time
        // passed since, unaffected by changes to the wall clock.
        networkTimeAt = SystemClock.elapsedRealtime();
    }

    /** The network time (ms) as it runs now; 0 while it is unknown. */
    public static long now() {
        // Example: setPingTime(1,000,000) at elapsedRealtime 5,000, then now() at 7,500 returns
        // 1,002,500. Any value of 0 or less returns 0.
        return networkTime <= 0 ? 0 : networkTime + SystemClock.elapsedRealtime() - networkTimeAt;
    }

    /** How often the app was started in this process (onCreate). */
    public static int getLaunchCount() {
        return launchCount;
    }

    /** Keeps the Userid of the first row of the 天榜 ranking. */
    public static void saveUserId(String userId) {
        topUserId = userId;
    }

    public static long getSeedValue() {
        // This returns the stored network time as it was set, not advanced the way now() advances
        // it.
        return networkTime;
    }

    public static void setFlagLevel(int level) {
        fengshuiLevel = level;
        // The text copy is written together with the level. Example: level 3 gets key "3"; if
        // fengshuiLevel later holds 9 while the key is still "3", prepareFengshui resets both to
        // 0.
        fengshuiKey = String.valueOf(level);
    }

    public static int fengshuiIndex() {
        return fengshuiLevel;
    }

    public static String getFengshuiKey() {
        return fengshuiKey;
    }

    /** A level whose copy no longer matches was changed from outside: it counts for nothing. */
    public static void prepareFengshui() {
        if (!fengshuiKey.equals(String.valueOf(fengshuiLevel))) {
            setFlagLevel(0);
        }
    }

    /** Without network time there is no luck to show. */
    public static void rollFengshui() {
        if (networkTime == 0) {
            // Only an unset network time of exactly 0 clears the level; any other value leaves it
            // as it is.
            setFlagLevel(0);
        }
    }

    public static void setStage(int value) {
        stage = value;
    }

    public static void setMode(int value) {
        mode = value;
    }

    public static void setUser(Object value) {
        user = value;
    }

    public static void setToken(Object value) {
        token = value;
    }

    public static void setSession(Object value) {
        session = value;
    }

    public static void setSource(Object value) {
        source = value;
    }

    public static void setPending(Object value) {
        pending = value;
    }

    public static void setCurrent(Object value) {
        current = value;
    }

    public static void setTapLoginPending(boolean value) {
        tapLoginPending = value;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void setBusy(int value) {
        // Any non-zero value counts as busy.
        busy = value != 0;
    }

    public static void playTick(int ticks) {
        // The running sum is an int, so past Integer.MAX_VALUE it wraps to a negative value.
        tickCount += ticks;
    }

    /** Ticks played in this session (each combat round adds to them). */
    public static int getTickCount() {
        return tickCount;
    }

    public static int currentTick() { return getTickCount(); }

    /** No game is being played: the ticks start again from nought. */
    public void resetTimer() {
        // This instance method clears the static count that playTick and getTickCount share.
        tickCount = 0;
    }

    /** Writes the game being played to the autosave slot (0); false when none is played or writing failed. */
    public boolean save() {
        if (!isReady()) {
            return false;
        }
        // The write goes to slot 0 under the hero's name, and the result is Savegames.writeSave's.
        return Savegames.writeSave(gameContext, this, 0, gameContext.save.database.getHeroName());
    }

    public static int getRewardMode() {
        return rewardMode;
    }

    public static int getStepCountX() {
        return stepCountX;
    }

    public static int getStepCountY() {
        return stepCountY;
    }

    /** The values of a special (ITEM) monster's side in a fight, read up to index 22 (R.array.pendinglist). */
    public static List<Object> getPendingList() {
        return pendingList;
    }

    public static final class AppState {
        /** A game was just loaded and the main screen has not taken it yet. */
        public boolean loaded;
    }

    /**
     * A check found the save or the app changed from outside: the game starts over from the start
     * screen, closing the screen that asked.
     */
    public void requestRestart() {
        restartRequested = true;
        // The activity is read before the new task is started, so the screen that asked is the one
        // finished.
        Activity activity = currentActivity != null ? currentActivity.get() : null;
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // Starting from the Application context needs NEW_TASK; CLEAR_TASK removes the
            // activities of the existing task, so the launch screen opens alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // The asking activity is finished even when there is no launch intent, in which case
        // nothing is restarted.
        if (activity != null) {
            activity.finish();
        }
    }

    public static void setSeed(int value) {
        seed = value;
    }

    public static int getSeed() {
        return seed;
    }

    public static void setSlot(int value) {
        slot = value;
    }

    public static int getSlot() {
        return slot;
    }

    public static void setCoins(int value) {
        coins = value;
    }

    public static int getCoins() {
        return coins;
    }

    public static void setTime(int value) {
        time = value;
    }

    public static int getTime() {
        return time;
    }

    /** Seconds since the app started. */
    public static long getElapsed() {
        // Integer division drops part seconds: 2,999 ms gives 2.
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    /**
     * setPendingEncounter stores into pending, while setActiveEncounter stores into source, which
     * getActiveEncounter reads back.
     */
    public static void setPendingEncounter(Encounter value) { setPending(value); }

    public static void setActiveEncounter(Encounter value) { setSource(value); }

    /**
     * The cast throws ClassCastException if setSource was given something other than an Encounter.
     */
    public static Encounter getActiveEncounter() { return (Encounter) source; }

    /** The monster of the running special fight, or null. */
    public static Encounter getCurrentEncounter() { return (Encounter) current; }
}
