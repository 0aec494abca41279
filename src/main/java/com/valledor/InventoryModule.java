/*
 * Tracks whether the map's rounds run through the running flag, which loading, fights, pause and
 * resume switch off and on. Each restart stamps roundStart and tells listeners through the shared
 * tick action. closePanel zeroes the turn counters and then sends reset as well. A fight goes
 * openPanel for the player's turn, hidePanel for the monsters' turn and closePanel at its end. The
 * rounds run again only after refreshSlots or restorePanel.
 */
package com.valledor;

/**
 * The clock of the game rounds (GameContext2.inventory, reached by combat as panels and after loot
 * as view). The map's rounds stop while a map loads and while a fight runs; during a fight it
 * counts the player's and the monsters' turns.
 */
public final class InventoryModule {
    private final GameContext2 controllers;
    private final GameContext context;
    public boolean loading;
    /** True while the map's rounds run. */
    public boolean running = true;
    public int playerTurns = 0;
    public int monsterTurns = 0;
    /** When the current round or turn began (System.currentTimeMillis). */
    public long roundStart = System.currentTimeMillis();
    /** Told of each new round or turn (onIdleTick) and of a fight's end (onReset). */
    public final WeakObserverList<MoveListener> listeners = new WeakObserverList<MoveListener>();
    /**
     * Both actions are built once and reused for every broadcast, rather than making a new object
     * on each call.
     */
    private final ElementAction<MoveListener> tick = new ElementAction<MoveListener>() {
        @Override
        public void apply(MoveListener listener) {
            listener.onIdleTick();
        }
    };
    private final ElementAction<MoveListener> reset = new ElementAction<MoveListener>() {
        @Override
        public void apply(MoveListener listener) {
            listener.onReset();
        }
    };

    public InventoryModule(GameContext2 controllers, GameContext context) {
        this.controllers = controllers;
        this.context = context;
    }

    public void showLoading() {
        // hideLoading clears this flag and always restarts the rounds through restorePanel.
        loading = true;
        running = false;
    }

    public void hideLoading() {
        loading = false;
        restorePanel();
    }

    /** The player's turn of a fight begins; the map's rounds wait while the fight runs. */
    public void openPanel() {
        // Unlike hidePanel, this neither resets roundStart nor notifies the listeners.
        running = false;
        playerTurns++;
    }

    /** The current turn starts now. */
    public void refreshPanel() {
        roundStart = System.currentTimeMillis();
        listeners.forEachAlive(tick);
    }

    /** The monsters' turn of a fight begins. */
    public void hidePanel() {
        monsterTurns++;
        refreshPanel();
    }

    /** A fight is over: the turn counts and the round timer start again. */
    public void closePanel() {
        // The counters are zeroed before the tick, so listeners see zero counts; running stays off
        // until refreshSlots or restorePanel is called.
        playerTurns = 0;
        monsterTurns = 0;
        refreshPanel();
        listeners.forEachAlive(reset);
    }

    /** The map's rounds go on. */
    public void restorePanel() {
        running = true;
        refreshPanel();
    }

    /** The loot of a fight was taken: the map's rounds go on. */
    public void refreshSlots() {
        restorePanel();
    }

    /** The screen went away: the map's rounds wait and the map takes no movement. */
    public void pause() {
        running = false;
        if (context.save != null) {
            // Pairs with resume: pause clears stats.loading and resume sets it again, and both
            // skip this when there is no save.
            context.save.stats.loading = false;
        }
    }

    /** The screen is back: the map takes movement; its rounds go on, unless a map is loading or a fight runs. */
    public void resume() {
        if (context.save != null) {
            context.save.stats.loading = true;
        }
        // With no save, the rounds restart unless a map is loading; with a save whose stats.paused
        // is true, they stay stopped until restorePanel is called from elsewhere.
        if (!loading && (context.save == null || !context.save.stats.paused)) {
            restorePanel();
        }
    }
}
