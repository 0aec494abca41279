package com.valledor;

import net.sqlcipher.database.SQLiteDatabase;

public final class SessionState {

    public boolean started = false;

    public String label = "";

    public boolean completed = false;

    public boolean failed = false;

    public int count = 0;

    public Point position;

    public Encounter encounter;

    public SessionState() {
    }

    /**
     * Sets the same values the field initializers already give. Count, failed and encounter keep
     * their defaults.
     */
    public SessionState(SQLiteDatabase database, GameContext context, int i) {
        started = false;
        completed = false;
        position = null;
        label = "";
    }
}
