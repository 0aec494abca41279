package com.valledor;

/** What the start screen asks the loading screen for: a mode, a save slot and the new hero's name. */
public final class Lookup {
    public int mode;
    public int index;
    public String text;
}
