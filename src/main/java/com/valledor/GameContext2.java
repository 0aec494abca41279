/*
 * Builds one instance of each game service at start-up and exposes them as public final fields,
 * with the application's screen settings and a weak link back to the application for resource
 * lookup. Every service is constructed with this context and the shared GameContext, so services
 * reach one another through these fields. Several fields are aliases of one object (animation and
 * skills, panels and view and inventory, board and battle), so state changed through one name is
 * seen through the others. It also supplies a static per-character XOR string transform.
 */
package com.valledor;

import android.content.res.Resources;

import com.dalrodex.jianrpg2.ShusanApplication;

import java.lang.ref.WeakReference;

public final class GameContext2
{
    /**
     * Held weakly so this context does not keep the application from being collected; getResources
     * reads through it on every call.
     */
    private final WeakReference<ShusanApplication> appRef;

    public final ItemHelper map;

    public final ScreenSettings saveData;
    
    public final SkillHandler achievements;
    
    public final  EventChecker quests;
    
    public final BattleController shop;
    
    public final TouchHandler progress;
    
    public final InventoryModule inventory;
    
    public final  BattleModule battle;
    
    public final PlacementChecker dialog;
    
    public final Host skills;
    
    public final MapNavigator items;
    
    public final EncounterPlacer audio;
    
    public final Rules forces;

    /** The visual effects (same object as skills). */
    public final Host animation;

    /** The round clock, reached by combat as panels and by loot as view (same object as inventory). */
    public final InventoryModule panels;

    public final InventoryModule view;

    /** The map controller with the world and map-layout listeners (same object as battle). */
    public final BattleModule board;

    public GameContext2(ShusanApplication application, GameContext gameContext)
    {
        appRef = new WeakReference<>(application);
        saveData = application.getScreenSettings();

        // All game context services are instantiated immediately
        battle = new BattleModule(this, gameContext);
        inventory = new InventoryModule(this, gameContext);
        shop = new BattleController(this, gameContext);
        quests = new EventChecker(this, gameContext);
        skills = new Host(this, gameContext);
        map = new ItemHelper(this, gameContext);
        dialog = new PlacementChecker(this, gameContext);
        audio = new EncounterPlacer(this, gameContext);
        items = new MapNavigator(this, gameContext);
        forces = new Rules(this, gameContext);
        progress = new TouchHandler(this, gameContext);
        achievements = new SkillHandler(this, gameContext);
        // The aliases are assigned last, after the objects they point to exist; they are not
        // separate instances.
        animation = skills;
        panels = inventory;
        view = inventory;
        board = battle;
    }
    
    /**
     * Same result as decrypt; a second name for one routine.
     */
    public static String decode(String e) { return decrypt(e); }

    /**
     * Walks from the last character to the first, XOR-ing the characters at the last, third-last
     * and further odd steps back with 0x67 and the ones just before each of them with 0x2e. The
     * pairing is anchored at the end: for length 3, index 2 uses 0x67, index 1 uses 0x2e and index
     * 0 uses 0x67. XOR undoes itself, so applying this twice returns the input.
     */
    public static String decrypt(String e)
    {
        char[] decrypted = new char[e.length()];
        for (int i = e.length() - 1; i >= 0; i--)
        {
            decrypted[i] = (char)(e.charAt(i) ^ 0x67);
            if (--i >= 0)
            {
                decrypted[i] = (char)(e.charAt(i) ^ 0x2e);
            }
            else
            {
                break;
            }
        }
        return new String(decrypted);
    }
    
    public Resources getResources()
    {
        return appRef.get().getResources();
    }


    
}
