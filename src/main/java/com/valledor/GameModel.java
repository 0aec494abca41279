/*
 * Picks the GameState once, at construction: the save's database or a blank one. A later load
 * needs a new model.
 */
package com.valledor;

/** The hero of the game being played, as a screen sees it when it opens. */
public final class GameModel {
    /** The hero's state: the current save's GameState (a blank one while no game is loaded). */
    public final GameState state;

    public GameModel(GameContext context) {
        state = context.save == null ? new GameState() : context.save.database;
    }
}
