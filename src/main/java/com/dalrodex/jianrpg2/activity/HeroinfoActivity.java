/*
 * Shows the hero's screen as five tabs on a FragmentTabHost, holding the character, inventory,
 * skill, quest and shop fragments, with a title line above them that joins two name texts and is
 * coloured by the hero's level. onCreate closes at once if the application isn't initialized.
 * Otherwise it builds the tabs and opens the one remembered in the static lastTab, which onPause
 * writes, unless the intent's EXTRA_TAB picks another. onResume refreshes stats and the title, and
 * shows a save-slot confirm dialog at most once per 30 seconds. The focus, start and create
 * callbacks stamp the application's last-active time and set its focus flags, and onCreate may
 * seed the save's deviceHash and raise its capacity.
 */
package com.dalrodex.jianrpg2.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.valledor.ChunkData;
import com.valledor.GameContext;
import com.valledor.GameState;
import com.valledor.HeroInfoFragment;
import com.valledor.HeroInventoryFragment;
import com.valledor.HeroShopFragment;
import com.valledor.QuestsFragment;
import com.valledor.SkillFragment;
import com.valledor.StatSet;

public final class HeroinfoActivity extends FragmentActivity {
    static {
        ChunkData.unscramble("").toCharArray();
    }

    /**
     * Set in onCreate from the application; its save database is the GameState read here for
     * level, names, deviceHash and capacity.
     */
    private GameContext gameContext;
    private TextView attributesView;
    private FragmentTabHost tabHost;
    /** The tab shown last, shown again when the screen opens. */
    private static String lastTab;
    /** The tab to open at (0-4), as the libGDX overworld's screen buttons ask for it. */
    public static final String EXTRA_TAB = "tab";
    /**
     * Hands slot and a text naming the current level to Savegames.showConfirmDialog and returns
     * its result; onResume calls it with slot 0 and does not use the result.
     */
    private boolean showHeroInfo(int savegameSlot) {
        return Savegames.showConfirmDialog(
                gameContext, this, savegameSlot, getString(R.string.savegame_currenthero_displayinfo01, gameContext.save.database.getLevel()));
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShusanApplication.setLastActive(System.currentTimeMillis());
        ShusanApplication app = ShusanApplication.getApp(this);
        // Stops before any game state is read when the application isn't initialized.
        if (!app.isInitialized()) {
            finish();
            return;
        }
        gameContext = app.getGameContext();
        app.attach(this);

        setContentView(R.layout.tabbedlayout);
        Resources rsrc = getResources();
        GameState gameState = gameContext.save.database;

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; the tab fragments are placed in the realtabcontent
        // container.
        tabHost.setup (this, getSupportFragmentManager(), R.id.realtabcontent);

        // The order of these five addTab calls fixes the indices 0 to 4 that EXTRA_TAB selects: 0
        // character, 1 inventory, 2 skills, 3 quests, 4 shop.
        tabHost.addTab(tabHost.newTabSpec(ChunkData.unscramble(""))
                    .setIndicator(rsrc.getString(R.string.heroinfo_char), getTabIcon(R.drawable.char_hero32, this)), HeroInfoFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(StatSet.decodeString(""))
                    .setIndicator(rsrc.getString(R.string.heroinfo_inv), getTabIcon(R.drawable.ui_icon_equipment32, this)), HeroInventoryFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(ChunkData.unscramble(""))
                    .setIndicator(rsrc.getString(R.string.heroinfo_skill), getTabIcon(R.drawable.ui_icon_skill, this)), SkillFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(StatSet.decodeString(""))
                    .setIndicator(rsrc.getString(R.string.heroinfo_quests), getTabIcon(R.drawable.ui_icon_save32, this)), QuestsFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(ChunkData.unscramble(""))
                    .setIndicator(rsrc.getString(R.string.heroinfo_qita), getTabIcon(R.drawable.ui_icon_combat32, this)), HeroShopFragment.class, null);

        // The remembered tab is restored first, then the intent extra is applied. The extra's
        // default is the tab now current, so with no extra the remembered tab stays; with tab=2
        // the skills tab opens whatever was remembered.
        String lastSelected = lastTab;
        if (lastSelected != null && lastSelected.length() > 0)
            tabHost.setCurrentTabByTag(lastSelected);
        tabHost.setCurrentTab(getIntent().getIntExtra(EXTRA_TAB, tabHost.getCurrentTab()));
        attributesView = (TextView) findViewById( R.id.tapheroshuxing );
        // Recomputes the hero's stats in the save database through the second game context;
        // onResume repeats this and rebuilds the title each time the screen comes back.
        ShusanApplication.getInstance().getGameContext2().forces.refreshStats(gameContext.save.database);
        String heroName = gameContext.save.database.getName();
        int floorNumber = (  (ShusanApplication.getTickCount() + 100) / 10000 );
        // The title is getHeroName() followed directly by getName(), with no separator.
        StringBuilder heroTitle = new StringBuilder()
                .append(gameContext.save.database.getHeroName()).append(heroName);
        attributesView.setText( heroTitle.toString() );
        try {
        // Level bands, each with its own colour: above 2400, 2001 to 2400, 1501 to 2000, 1001 to
        // 1500, 501 to 1000, and 500 or less. Level 1200 fails the over-2000 and over-1500 tests
        // and takes the over-1000 colour.
        if (gameState.getLevel() <= 2400) {
            if (gameState.getLevel()>2000) {
                attributesView.setTextColor(Color.parseColor(ChunkData.unscramble("")));
            } else {
                if (gameState.getLevel()>1500) {
                    attributesView.setTextColor(Color.parseColor(StatSet.decodeString("")));
                } else {
                    if (gameState.getLevel()>1000) {
                        attributesView.setTextColor(Color.parseColor(ChunkData.unscramble("")));
                    } else {
                        if (gameState.getLevel()>500) {
                            attributesView.setTextColor(Color.parseColor(StatSet.decodeString("")));
                        } else {
                            attributesView.setTextColor(Color.parseColor(ChunkData.unscramble("")));
                        }
                    }
                }
            }
        } else {
            attributesView.setTextColor(Color.parseColor(StatSet.decodeString("")));
        }
        } catch (RuntimeException e) { } // the colours' texts are hidden: the title keeps its own

        // The id is stored only when it has more than two characters and the save's deviceHash has
        // fewer than five, so a hash of five or more characters already in place is kept.
        String deviceId = getDeviceId( HeroinfoActivity.this );
        if (deviceId != null && deviceId.length() > 2 && gameState.deviceHash.length() < 5)
            gameState.deviceHash = deviceId;

        ShusanApplication.getInstance().bindActivity(HeroinfoActivity.this );

        // Lifts capacity to 8000 when it is lower, building a new counter and setting capacityText
        // to its decimal text; 8000 or more is left as is.
        if ( gameState.capacity.getValue() < 8000 ) {
            gameState.capacity = new com.valledor.ObfuscatedCounter( 8000 );
            gameState.capacityText = gameState.capacity.getValue() + "";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Storing the current tag here is what lets the next onCreate reopen the same tab.
        lastTab = tabHost.getCurrentTabTag();
    }

    public long lastRefreshTime = 0;

    /**
     * Returns true and records the time once 30 seconds have passed since the last true.
     * lastRefreshTime starts at 0, so the first call passes: true at t, false at t+10 s, true
     * again at t+30 s.
     */
    private boolean isRefreshDue() {
        long time = System.currentTimeMillis();
        if (time < lastRefreshTime + 30000)
            return false;
        lastRefreshTime = time;
        return true;
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onResume() {
        super.onResume();

        if (isRefreshDue()) // at most once every 30 seconds
            showHeroInfo(0);

        if (!gameContext.isReady())
            ShusanApplication.getInstance().resetTimer();

        if (shouldExit()) {
            finish();
        }
        ShusanApplication.getInstance().getGameContext2().forces.refreshStats(gameContext.save.database);
        int tickCount = ShusanApplication.getTickCount() + 100;
        int floorNumber = tickCount / 10000;
        String hero = gameContext.save.database.getName();
        StringBuilder heroTitle = new StringBuilder().append(gameContext.save.database.getHeroName()).append(hero);
        attributesView.setText(heroTitle.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        ShusanApplication.setLastActive(System.currentTimeMillis());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus sets flags 1 and 3 to 7 and clears 2 and 8 to 27; losing focus clears only
        // flag 1. Both branches stamp the last-active time.
        if (hasFocus) {
            ShusanApplication.setLastActive(System.currentTimeMillis());
            ShusanApplication.getInstance().focusFlag1 = true;
            ShusanApplication.getInstance().focusFlag2 = false;
            ShusanApplication.getInstance().focusFlag3 = true;
            ShusanApplication.getInstance().focusFlag4 = true;
            ShusanApplication.getInstance().focusFlag5 = true;
            ShusanApplication.getInstance().focusFlag6 = true;
            ShusanApplication.getInstance().focusFlag7 = true;
            ShusanApplication.getInstance().focusFlag8 = false;
            ShusanApplication.getInstance().focusFlag9 = false;
            ShusanApplication.getInstance().focusFlag10 = false;
            ShusanApplication.getInstance().focusFlag11 = false;
            ShusanApplication.getInstance().focusFlag12 = false;
            ShusanApplication.getInstance().focusFlag13 = false;
            ShusanApplication.getInstance().focusFlag14 = false;
            ShusanApplication.getInstance().focusFlag15 = false;
            ShusanApplication.getInstance().focusFlag16 = false;
            ShusanApplication.getInstance().focusFlag17 = false;
            ShusanApplication.getInstance().focusFlag18 = false;
            ShusanApplication.getInstance().focusFlag19 = false;
            ShusanApplication.getInstance().focusFlag20 = false;
            ShusanApplication.getInstance().focusFlag21 = false;
            ShusanApplication.getInstance().focusFlag22 = false;
            ShusanApplication.getInstance().focusFlag23 = false;
            ShusanApplication.getInstance().focusFlag24 = false;
            ShusanApplication.getInstance().focusFlag25 = false;
            ShusanApplication.getInstance().focusFlag26 = false;
            ShusanApplication.getInstance().focusFlag27 = false;
        } else {
            ShusanApplication.getInstance().focusFlag1 = false;
            ShusanApplication.setLastActive(System.currentTimeMillis());
        }
    }
    public boolean shouldExit() {
        return false;
    }

    /**
     * On API 21 and above the icon is loaded with the theme of the context passed in rather than
     * this activity's own theme; older versions use the call without a theme.
     */
    public Drawable getTabIcon(int id, Context context) {
        Resources resources = getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return resources.getDrawable( id, context.getTheme() );
        return resources.getDrawable( id );
    }

    /**
     * Returns a device identifier or null. On API 29 and above it takes the first nine characters
     * of a system setting. Below that, it returns null unless the permission check gives 0
     * (granted), and otherwise asks TelephonyManager. A null or empty result falls back to nine
     * characters of a setting. substring(0, 9) throws on shorter or null text; the catch then
     * tries another setting only when that setting isn't null, so the result may still be null.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(StatSet.decodeString(""));
            if (Build.VERSION.SDK_INT >= 29) {
                deviceId = Settings.System.getString(context.getContentResolver(), ChunkData.unscramble(""))
                        .substring(0, 9);
            } else {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, StatSet.decodeString("")) != 0) 
                    return null;
                deviceId = tm.getDeviceId();
            }
            if (deviceId == null || "".equals(deviceId)) 
                deviceId = Settings.System.getString(context.getContentResolver(), ChunkData.unscramble("")).substring(0, 9);
        } catch (Exception e) {
            e.printStackTrace();
            if ((deviceId == null || "".equals(deviceId)) && Settings.System.getString(context.getContentResolver(), StatSet.decodeString("")) != null)
                deviceId = Settings.System.getString(context.getContentResolver(), StatSet.decodeString("")).substring(0, 9);
        }
        return deviceId;
    }
}
