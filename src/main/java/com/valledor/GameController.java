/*
 * Uses running to track whether play is resumed, so repeated start or stop calls do nothing. start
 * needs a loaded save, then resumes controllers.items with the activity's resources and then
 * controllers.inventory; stop pauses controllers.inventory.
 */
package com.valledor;

import com.dalrodex.jianrpg2.activity.MainActivity;

/**
 * Starts and stops the play of the main screen: while the screen is shown the saved map is entered
 * (the views are told where the hero stands) and the map's rounds run; when it goes away the rounds
 * wait.
 */
public final class GameController {
    private final GameContext2 controllers;
    private final GameContext context;
    private final MainActivity activity;
    private boolean running;

    public GameController(GameContext2 controllers, GameContext context, MainActivity activity) {
        this.controllers = controllers;
        this.context = context;
        this.activity = activity;
    }

    public void start() {
        // Without a save, running stays false, so a start after loading still works.
        if (running || context.save == null) {
            return;
        }
        running = true;
        controllers.items.resume(activity.getResources());
        controllers.inventory.resume();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        controllers.inventory.pause();
    }
}
