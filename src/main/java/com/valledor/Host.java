/*
 * Holds the state of the effects shown on the map: a count of effects still running, the cell and
 * value of the last one, and the death marks of the current zone. play starts a FloatingText and
 * raises the count. release must be called once per ended effect to lower it, and isPlaying reads
 * the count. onEnter and onSkillUsed keep the marks tied to a single zone.
 */
package com.valledor;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The controller of the visual effects (GameContext2.skills, also reached as animation): the
 * effects shown over map cells during a fight and the marks left where monsters died. It follows
 * the hero from map to map.
 */
public final class Host {
    private final GameContext2 controllers;
    private final GameContext context;
    /**
     * Raised by play and lowered by release, and never taken below zero, so an extra release
     * cannot make isPlaying report wrongly for later effects.
     */
    private int running = 0;
    public ZoneState zone;

    /** The marks left on the current map where monsters died. */
    public final CopyOnWriteArrayList<Point> splatters = new CopyOnWriteArrayList<>();

    /** The cell and value of the effect shown last. */
    public final Point effectPosition = new Point();
    public int effectValue = 0;

    /** The floating texts (made by play) report their steps and their end here; the map views listen. */
    public final ProgressRelay ticker = new ProgressRelay();
    /**
     * The same object as ticker, so listeners added through either field get the same events.
     */
    public final ProgressRelay listeners = ticker;

    public Host(GameContext2 controllers, GameContext context) {
        this.controllers = controllers;
        this.context = context;
    }

    /** Remembers the map the hero has just entered; the marks of another map are dropped. */
    public void onEnter(ZoneState zone) {
        // Zones are compared by reference, so entering the same zone object again keeps its marks.
        if (this.zone != zone) {
            splatters.clear();
        }
        this.zone = zone;
    }

    /**
     * Shows the effect over the cell with the value (0: none) as a floating text for the kind's duration,
     * then tells the listener the index it was given.
     */
    public void play(Point position, Animation.Kind kind, int value, final IndexListener listener, final int index) {
        effectPosition.copyFrom(position);
        effectValue = value;
        running++;
        new FloatingText(this, kind.text, new Point(position), value, listener, index).start();
    }

    /** True while an effect is shown. */
    public boolean isPlaying() {
        return running > 0;
    }

    /** A monster died: a mark is left where it stood. */
    public void onSkillUsed(ZoneState zone, Encounter encounter) {
        // Going through onEnter first means a death in a different zone clears the old marks
        // before the new one is added.
        onEnter(zone);
        splatters.add(new Point(encounter.position));
    }

    public static GameContext getContext(Host host) {
        return host.context;
    }

    /** An effect has ended. */
    public static void release(Host host) {
        if (host.running > 0) {
            host.running--;
        }
    }

    /**
     * These static helpers return their argument unchanged.
     */
    public static String getString(String s) {
        return s;
    }

    public static String decrypt(String s) {
        return s;
    }

    public static String text(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
