/*
 * Shows the hero's stats screen: title and level, health and experience bars, stat bundles from
 * equipped items and a level-dependent animated background, plus a level-up button and a
 * time-based experience claim button. onCreate reads the game state and this device's id,
 * onCreateView builds the views and listeners, and onStart and onActivityResult redraw through
 * refreshAll. The save holds a device hash; when it is set and differs from this device's id,
 * leveling up is blocked. The claim button compares stored ticks and experience against companion
 * string fields before changing them, then rewrites both values and their strings and saves to
 * slot 0.
 */
package com.valledor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalrodex.jianrpg2.ItemDescriptor;
import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.savegames.Savegames;
import com.dalrodex.jianrpg2.view.ItemEffectsView;
import com.dalrodex.jianrpg2.view.RangeBar;

import java.util.ArrayList;

public final class HeroInfoFragment extends Fragment
{

    /**
     * On API 29 and above, takes the first nine characters of a Settings.System value; below that,
     * returns null unless the named permission is granted (0 is PERMISSION_GRANTED), then uses
     * TelephonyManager.getDeviceId. A null or empty id falls back to the settings value. Any
     * exception inside the try, including substring on a value shorter than nine characters or a
     * null setting, is printed, and the catch tries a second settings key when no id was found;
     * otherwise the result may be null.
     */
    public static String readDeviceId(Context context)
    {
        String android_id = null;
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(ButtonLabels.label(""));
            if (Build.VERSION.SDK_INT >= 29)
            {
                android_id = Settings.System.getString(context.getContentResolver(), HiddenText.decode("")).substring(0, 9);
            }
            else
            {
                if (ContextCompat.checkSelfPermission(context, ButtonLabels.label("")) != 0)
                {
                    return null;
                }
                android_id = telephonyManager.getDeviceId();
            }
            // Falls back to a settings value when no device id is available
            if (android_id == null || "".equals(android_id))
            {
                return Settings.System.getString(context.getContentResolver(), HiddenText.decode("")).substring(0, 9);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if ((android_id == null || "".equals(android_id)) && Settings.System.getString(context.getContentResolver(), ButtonLabels.label("")) != null)
            {
                return Settings.System.getString(context.getContentResolver(), ButtonLabels.label("")).substring(0, 9);
            }
        }
        return android_id;
    }
    
    /**
     * gameState and hero are set only in onCreate when the application is ready; the view and
     * refresh code use them without checks.
     */
    private GameContext gameState;
    private GameState hero;
    private ViewGroup container;
    private TextView apText;
    private ItemEffectsView onHitEffects;
    private RangeBar healthBar;
    private RangeBar expBar;
    private Button levelUpButton;
    private Button qihaiUpButton;
    private ImageView charBg;
    private View rootView;
    /**
     * Replaced in onCreate by readDeviceId, which may return null; an equals check against null is
     * false, so a bound save then never matches.
     */
    private String deviceId = "";
    
    /**
     * Enabled only when energy is 127 or less, the save is unbound (device hash of three
     * characters or fewer) or bound to this device, and hero.canLevelUp is true. Example: energy
     * 128 disables the button whatever the other checks give.
     */
    private void updateLevelUpButton()
    {
        levelUpButton.setEnabled(hero.energy.getValue() <= 127 && (hero.deviceHash.length() <= 3 || hero.deviceHash.equals(deviceId)) ? hero.canLevelUp() : false);
    }
    
    /**
     * Appends to a prefix one digit per Build field, each being that field's length modulo 10, for
     * seven digits in all; a BOARD string of 12 characters contributes 2.
     */
    public static String buildDeviceFingerprint()
    {
        return ButtonLabels.label("") + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.PRODUCT.length() % 10;
    }
    
    /**
     * Has the application's rules service recompute the hero's stats before anything is read, so
     * the text and bars show current values.
     */
    private void refreshStats()
    {
        getResources();
        hero.getHeroName();
        ShusanApplication.from(getActivity()).getGameContext2().forces.refreshStats(hero);
        apText.setText(hero.getTitle() + HiddenText.decode("") + hero.getLevel());
        // Both bounds are shifted by the same offset (3 for health, 4 for experience), so 0 of 100
        // HP is passed as 3 of 103.
        healthBar.setRange(hero.getHp() + 3, hero.getMaxHp() + 3);
        expBar.setRange(hero.getCurrentExp() + 4, hero.getMaxExp() + 4);
        TraitsInfoPanel.bindActorInfo(container, hero);
        ArrayList<StatBundle> primaryStats = new ArrayList<>();
        ArrayList<StatBundle> secondaryStats = new ArrayList<>();
        // Gathers the primary and secondary stat bundles of each equipped slot; an empty list is
        // passed as null so the effects view gets null rather than an empty list.
        for (ClassSpec.ClassSlot slot : ClassSpec.ClassSlot.values())
        {
            ItemRef ref = hero.equipment.getSlot(slot);
            if (ref != null)
            {
                if (ref.stats.primary != null)
                {
                    primaryStats.add(ref.stats.primary);
                }
                if (ref.stats.secondary != null)
                {
                    secondaryStats.add(ref.stats.secondary);
                }
            }
        }
        onHitEffects.setEffects(null, null, primaryStats.isEmpty() ? null : primaryStats, secondaryStats.isEmpty() ? null : secondaryStats, false);
        // Thresholds are tested from highest down, so the first one exceeded picks the animation:
        // level 1700 fails 2400 and 2000, passes 1600 and gets tou03. At level 900 or below the
        // background is left as it was. The cast needs each of these drawables to be an animation
        // list.
        if (hero.getLevel() > 2400)
        {
            charBg.setImageResource(R.drawable.tou05_animlist);
            AnimationDrawable frameAnimation = (AnimationDrawable)charBg.getDrawable();
            frameAnimation.start();
            charBg.bringToFront();
        }
        else if (hero.getLevel() > 2000)
        {
            charBg.setImageResource(R.drawable.tou04_animlist);
            AnimationDrawable frameAnimation = (AnimationDrawable)charBg.getDrawable();
            frameAnimation.start();
            charBg.bringToFront();
        }
        else if (hero.getLevel() > 1600)
        {
            charBg.setImageResource(R.drawable.tou03_animlist);
            AnimationDrawable frameAnimation = (AnimationDrawable)charBg.getDrawable();
            frameAnimation.start();
            charBg.bringToFront();
        }
        else if (hero.getLevel() > 1200)
        {
            charBg.setImageResource(R.drawable.tou02_animlist);
            AnimationDrawable frameAnimation = (AnimationDrawable)charBg.getDrawable();
            frameAnimation.start();
            charBg.bringToFront();
        }
        else if (hero.getLevel() > 900)
        {
            charBg.setImageResource(R.drawable.tou01_animlist);
            AnimationDrawable frameAnimation = (AnimationDrawable)charBg.getDrawable();
            frameAnimation.start();
            charBg.bringToFront();
        }
        
        
        
    }
    
    
    /**
     * Saves the current game into the given slot with a fixed display string and returns the
     * result of Savegames.saveGame.
     */
    private boolean trySave(int slot)
    {
        GameState state = gameState.save.database;
        return Savegames.saveGame(gameState, getActivity(), slot, getString(R.string.savegame_currenthero_displayinfo01));
    }
    
    /**
     * These static accessors are how the click listeners below read the fragment's fields and
     * save.
     */
    public static GameContext getGameState(HeroInfoFragment instance)
    {
        return instance.gameState;
    }
    
    public static GameState getHero(HeroInfoFragment instance)
    {
        return instance.hero;
    }
    
    public static Button getLevelUpButton(HeroInfoFragment instance)
    {
        return instance.levelUpButton;
    }
    
    public static Button getQihaiUpButton(HeroInfoFragment instance)
    {
        return instance.qihaiUpButton;
    }
    
    public static boolean saveGameSlot(HeroInfoFragment instance, int slot)
    {
        return instance.trySave(slot);
    }
    
    /**
     * Stats are refreshed before the button state, so the button sees the energy and level values
     * from the latest refresh.
     */
    private void refreshAll()
    {
        refreshStats();
        updateLevelUpButton();
    }
    
    /**
     * Reached when the level-up activity started with request code 6 returns, though no request or
     * result code is checked; it redraws everything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        refreshAll();
    }
    
    /**
     * Marks the time of activity. If the application is not ready it returns before loading state,
     * leaving gameState and hero null for later callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ShusanApplication.markActive(System.currentTimeMillis());
        final ShusanApplication application = ShusanApplication.from(getActivity());
        if (!application.isReady())
        {
            return;
        }
        gameState = application.getGameContext();
        hero = gameState.save.database;
        // The application saves before this screen reads the device id.
        application.save();
        deviceId = readDeviceId(getActivity());
        buildDeviceFingerprint();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.heroinfo_stats, container, false);
        rootView = v;
        TextView description = (TextView)v.findViewById(R.id.heroinfo_title);
        TextView basics = (TextView)v.findViewById(R.id.heroinfo_jichu);
        String information = HiddenText.decode("") + hero.getHeroName() + ButtonLabels.label("");
        basics.setText(information);
        
        TextView tapToView = (TextView)v.findViewById(R.id.tapheroshuxing);
        this.container = (ViewGroup)v.findViewById(R.id.heroinfo_container);
        apText = (TextView)v.findViewById(R.id.heroinfo_ap);
        onHitEffects = (ItemEffectsView)v.findViewById(R.id.actorinfo_onhiteffects);
        healthBar = (RangeBar)v.findViewById(R.id.heroinfo_healthbar);
        healthBar.setIconAndLabel(R.drawable.ui_progress_health, R.string.status_hp);
        expBar = (RangeBar)v.findViewById(R.id.heroinfo_expbar);
        expBar.setIconAndLabel(R.drawable.ui_progress_exp, R.string.status_exp);
        charBg = (ImageView)v.findViewById(R.id.heroinfo_charbg); 
        
        ImageView renwuchar = (ImageView)v.findViewById(R.id.renwu_char); 
        levelUpButton = (Button)v.findViewById(R.id.heroinfo_levelup);
        CounterStore counters = gameState.save.inventory;
        // Same energy limit as updateLevelUpButton, applied before the first refresh.
        if (hero.energy.getValue() > 127)
        {
            levelUpButton.setEnabled(false);
        }
        levelUpButton.setOnClickListener(new View.OnClickListener()
        {
            
            // Picks the energy cost from the first check that passes, in this order: roll with 500
            // gives 128, flag present gives 100, roll with 300 gives 80, 200 gives 60, 100 gives
            // 40, otherwise 20 with the default message. Reordering changes which cost applies
            // when several checks pass.
            @Override
            public void onClick(View v)
            {
                String message = ItemDescriptor.value("");
                int energyCost = 0;
                CounterStore counters = getGameState(HeroInfoFragment.this).save.inventory;
                if (getHero(HeroInfoFragment.this).tryRoll(FlagNames.value(""), 500) == true)
                {
                    energyCost = 128;
                    message = ItemDescriptor.value("");
                }
                else if (getHero(HeroInfoFragment.this).indexOf(FlagNames.value("")) >= 0)
                {
                    energyCost = 100;
                    message = ItemDescriptor.value("");
                }
                else if (getHero(HeroInfoFragment.this).tryRoll(FlagNames.value(""), 300) == true)
                {
                    energyCost = 80;
                    message = ItemDescriptor.value("");
                }
                else if (getHero(HeroInfoFragment.this).tryRoll(FlagNames.value(""), 200) == true)
                {
                    energyCost = 60;
                    message = ItemDescriptor.value("");
                }
                else if (getHero(HeroInfoFragment.this).tryRoll(FlagNames.value(""), 100) == true)
                {
                    energyCost = 40;
                    message = ItemDescriptor.value("");
                }
                else
                {
                    energyCost = 20;
                }
                
                // With energy below the cost the level-up activity is opened with request code 6,
                // whose return refreshes the screen; otherwise only the chosen message is shown.
                if (getHero(HeroInfoFragment.this).energy.getValue() < energyCost)
                {
                    Intent intent = CombatDialogs.levelUpIntent(HeroInfoFragment.this.getActivity());
                    HeroInfoFragment.this.startActivityForResult(intent, 6);
                }
                else
                {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
                
                // Disabled after either branch; onActivityResult and onStart re-enable it through
                // updateLevelUpButton.
                getLevelUpButton(HeroInfoFragment.this).setEnabled(false);
            }
        });
        // Qihai gain since the last stored tick, capped at 5000
        int yushihuifu = 5000;
        if (ShusanApplication.currentTick() > 0)
        {
            if (hero.lastTick.getValue() != 888888)
            {
                int elapsed = Math.abs(ShusanApplication.currentTick() - hero.lastTick.getValue());
                if (hero.lastTick.getValue() != 111)
                {
                    
                    if (elapsed * 15 <= 5000)
                    {
                        yushihuifu = elapsed * 15;
                    }
                }
                
            }
            else
            {
                
                hero.lastTick = new ObfuscatedCounter(ShusanApplication.currentTick());
                hero.lastTickHash = gameState.save.database.lastTick.getValue() + HiddenText.decode("");
                Toast.makeText(getActivity(), ButtonLabels.label(""), Toast.LENGTH_LONG).show();
                yushihuifu = 0;
            }
        }
        else
        {
            yushihuifu = 0;
        }
        qihaiUpButton = (Button)v.findViewById(R.id.heroinfo_qihaiup);
        // Hidden, though its label and listener are still set up below.
        qihaiUpButton.setVisibility(View.GONE);
        
        qihaiUpButton.setText(HiddenText.decode("") + yushihuifu + ButtonLabels.label(""));
        qihaiUpButton.setOnClickListener(new View.OnClickListener()
        {
            
            // Acts only when the stored tick plus its suffix equals the stored tick string;
            // otherwise nothing changes and the label is not updated.
            @Override
            public void onClick(View v)
            {
                
                if ((hero.lastTick.getValue() + QihaiTexts.value("")).equals(hero.lastTickHash) == false)
                {
                    // stored tick check failed, ignore the click
                }
                else if (hero.exp.getValue() > 18800)
                {
                    Toast.makeText(getActivity(), TraitsInfoPanel.decryptString(""), Toast.LENGTH_LONG).show();
                }
                else
                {
                    if (ShusanApplication.currentTick() > 0)
                    {
                        
                        if (hero.lastTick.getValue() == 888888)
                        {
                            
                            hero.lastTick = new ObfuscatedCounter(ShusanApplication.currentTick());
                            Toast.makeText(getActivity(), QihaiTexts.value(""), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // Elapsed ticks since the stored tick; 0 only shows a message and
                            // changes nothing.
                            int yushihuifu = Math.abs(ShusanApplication.currentTick() - hero.lastTick.getValue());
                            if (yushihuifu >= 1)
                            {
                                // Experience is added only when its value matches its companion
                                // string; on a mismatch nothing is added or saved, though the
                                // label below is still refreshed.
                                if ((hero.exp.getValue() + "").equals(hero.expHash) == true)
                                {
                                    if (hero.lastTick.getValue() == 111)
                                    {
                                        
                                        hero.exp = hero.exp.add(5000);
                                    }
                                    else
                                    {
                                        // 15 per tick, capped at 5000: 200 ticks adds 3000; 400
                                        // ticks would be 6000 and adds 5000.
                                        yushihuifu = yushihuifu * 15;
                                        if (yushihuifu >= 5000)
                                        {
                                            
                                            hero.exp = hero.exp.add(5000);
                                            Toast.makeText(getActivity(), TraitsInfoPanel.decryptString(""), Toast.LENGTH_LONG).show();
                                        }
                                        else
                                        {
                                            
                                            hero.exp = hero.exp.add(yushihuifu);
                                            Toast.makeText(getActivity(), QihaiTexts.value("") + yushihuifu, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    // Clamped after adding, so 17000 plus 5000 ends at 18000. Both
                                    // companion strings are rewritten from the new values so the
                                    // next click's checks pass, then slot 0 is saved.
                                    if (hero.exp.getValue() > 18000)
                                    {
                                        hero.exp = new ObfuscatedCounter(18000);
                                    }
                                    hero.expHash = hero.exp.getValue() + "";
                                    int currentTick = ShusanApplication.currentTick();
                                    hero.lastTick = new ObfuscatedCounter(currentTick);
                                    hero.lastTickHash = currentTick + TraitsInfoPanel.decryptString("");
                                    saveGameSlot(HeroInfoFragment.this, 0);
                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity(), QihaiTexts.value(""), Toast.LENGTH_LONG).show();
                            }
                        }
                        
                        // Recomputed from the stored tick, so right after a successful claim it
                        // shows close to 0.
                        int gain = Math.abs(ShusanApplication.currentTick() - hero.lastTick.getValue()) * 15;
                        int yushihuifu1 = gain <= 5000 ? gain : 5000;
                        getQihaiUpButton(HeroInfoFragment.this).setText(TraitsInfoPanel.decryptString("") + yushihuifu1 + QihaiTexts.value(""));
                    }
                    else
                    {
                        Toast.makeText(getActivity(), TraitsInfoPanel.decryptString(""), Toast.LENGTH_LONG).show();
                    }
                    
                }
                
            }
        });
        
        // A save bound to another device shows a notice and disables leveling; updateLevelUpButton
        // applies the same test, so onStart keeps it disabled.
        if (hero.deviceHash.length() > 3 && !gameState.save.database.deviceHash.equals(deviceId))
        {
            Toast.makeText(getActivity(), HiddenText.decode(""), Toast.LENGTH_LONG).show();
            levelUpButton.setEnabled(false);
        }
        ShusanApplication.markActive(System.currentTimeMillis());
        
        
        return v;
    }
    
    /**
     * Runs after onCreateView, so the views refreshAll writes to already exist.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        ShusanApplication.markActive(System.currentTimeMillis());
        refreshAll();
    }
    
}
