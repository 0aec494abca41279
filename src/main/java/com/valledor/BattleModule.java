/*
 * Routes what the hero meets on the map to the right effect, and handles the hero's death. Monster
 * steps, resting places, key-area texts and START events are passed to inventory for the screens
 * to show. Death, HP refills and level loads act through controllers and the save directly.
 * applyEvent dispatches on the event kind and reuses canTrigger and showMessage. load runs the
 * zone's triggers before ledger is told to redraw tiles.
 */
package com.valledor;

import android.content.res.Resources;

/**
 * The map controller (GameContext2.battle, also reached as board): what happens when the hero
 * steps on a monster or a map event, and the hero's death. inventory tells the screens of these
 * world events, ledger of changes to the map's layout. phase is 0 while no special round is running.
 */
public final class BattleModule {
    private final GameContext2 controllers;
    private final GameContext context;
    public int phase;
    public final HeroEventDispatcher inventory = new HeroEventDispatcher();
    public final ListenerBroadcaster ledger = new ListenerBroadcaster();

    public BattleModule(GameContext2 controllers, GameContext context) {
        this.controllers = controllers;
        this.context = context;
    }

    /**
     * The hero has died: the fight ends, a tenth of the experience is lost, the hit points come
     * back and the hero goes back to the place it last rested at.
     */
    public void showResult() {
        GameState player = context.save.database;
        // The battle is stopped first, then the penalty is applied, hit points are refilled and
        // the level is restarted; listeners hear of the loss last, with the amount taken.
        controllers.shop.stopBattle(false);
        // Integer division rounds down: 257 energy loses 25 and keeps 232, and any energy below 10
        // loses nothing.
        int lost = player.getEnergy() / 10;
        player.energy = player.energy.add(-lost);
        player.mp.refresh();
        controllers.items.restartLevel();
        inventory.onIndexChanged(lost);
    }

    /** The special round is over. */
    public void clear() {
        phase = 0;
    }

    /** The hero stepped on a monster: the screens offer to fight or talk. */
    public void engage(Encounter encounter, Point position) {
        inventory.onSelect(encounter);
    }

    /** A key area lets the hero pass when its condition is met; otherwise its text is shown. */
    public boolean canTrigger(MessageEvent event) {
        // An event with no action has no condition, so it always passes and shows no text; when
        // its action is already done it also passes silently.
        if (event.action == null || EventChecker.isActionDone(context, event.action)) {
            return true;
        }
        inventory.onPause2(event);
        return false;
    }

    /** The hero reached a resting place. */
    public void showMessage(MessageEvent event) {
        inventory.onExit(event);
    }

    /** The hero uses the map event at the position. */
    public void applyEvent(MessageEvent event, Point position) {
        // Kinds not listed here do nothing. CONDITIONAL reuses canTrigger only for the text it may
        // show, and its boolean result is not used.
        if (event.kind == EventKind.START) {
            inventory.onEnter(event);
        } else if (event.kind == EventKind.TRIGGER) {
            // TRIGGER moves the hero by loading the event's map at the event's place; the two
            // zeros are passed on as they stand.
            controllers.items.loadLevelAsync(EventKind.TRIGGER, event.map, event.place, 0, 0);
        } else if (event.kind == EventKind.REST) {
            showMessage(event);
        } else if (event.kind == EventKind.REGEN) {
            context.save.database.mp.refresh();
        } else if (event.kind == EventKind.CONDITIONAL) {
            canTrigger(event);
        }
    }

    /**
     * The current map was entered: its ON_ENTER events run; with tilesChanged the layout listeners
     * are told to draw the map's tiles again.
     */
    public void load(Resources resources, boolean tilesChanged) {
        ZoneState zone = context.save.player;
        zone.fireTriggers(context);
        // ledger is told only when tilesChanged is set; the zone's triggers fire either way.
        if (tilesChanged) {
            ledger.fireEvent(zone, context.save.shop);
        }
    }
}
