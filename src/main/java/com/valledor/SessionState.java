package com.valledor;

import net.sqlcipher.database.SQLiteDatabase;

public final class SessionState {

    public boolean started = false;

    public String label = "";

    public boolean completed = false;

    public boolean failed = false;

    public int count = 0;

    /** Where the player tapped to attack or move to during combat. */
    public Point callback;

    /** The monster selected in combat. */
    public Encounter pendingTask;

    /** The map screen is shown and takes movement. */
    public boolean loading = false;

    /** A combat is running. */
    public boolean paused = false;

    /** The player's turn of the combat is over. */
    public boolean finished = false;

    public SessionState() {
    }

    /**
     * Sets the same values the field initializers already give. Count, failed and pendingTask keep
     * their defaults.
     */
    public SessionState(SQLiteDatabase database, GameContext context, int i) {
        started = false;
        completed = false;
        callback = null;
        label = "";
    }
}
