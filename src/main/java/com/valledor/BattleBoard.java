/*
 * Holds the list of hero slots that two threads use; every removal and every copy locks on the
 * slots list itself. clone makes a shallow copy with its own list that holds the same HeroSlot
 * objects. The drawing side can then walk the copy while slots are being released.
 */
package com.valledor;

import java.util.ArrayList;

/**
 * The board of the hero's condition icons (HeroSlot): its slots, the bitmaps they show and whether they
 * animate. The libGDX map draws a copy of it (clone) once a second.
 */
public final class BattleBoard implements Cloneable {
    public ArrayList<HeroSlot> slots = new ArrayList<HeroSlot>();
    public boolean animationsEnabled = true;
    private final BitmapLoader loader;

    public BattleBoard(BitmapLoader loader) {
        this.loader = loader;
    }

    public static BitmapLoader getBitmapLoader(BattleBoard board) {
        return board.loader;
    }

    public static BattleBoard getSettings(BattleBoard board) {
        return board;
    }

    /** A slot whose condition ended leaves the board. */
    public static void releaseSlot(BattleBoard board, HeroSlot slot) {
        synchronized (board.slots) {
            board.slots.remove(slot);
        }
    }

    @Override
    public BattleBoard clone() throws CloneNotSupportedException {
        BattleBoard copy = (BattleBoard) super.clone();
        // Locks the source list while copying so that a concurrent releaseSlot cannot change it
        // halfway. The copy shares the loader and starts with the same animationsEnabled value.
        synchronized (slots) {
            copy.slots = new ArrayList<HeroSlot>(slots);
        }
        return copy;
    }
}
