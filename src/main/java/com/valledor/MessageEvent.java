package com.valledor;

import java.io.IOException;

/**
 * An event placed on an area of a map: a sign to read, a way to another map, a key area that
 * needs a condition met, or a resting place. key is the event's name on its map.
 */
public final class MessageEvent {
    public enum Type { NONE, ON_ENTER }

    /** What an ON_ENTER event does to the bag at its place when the map is entered. */
    public interface Handler {
        void apply(SaveState bag, GameState state, GameContext context) throws IOException;
    }

    public final Animator animator;
    public final Animator area;
    public final EventKind kind;
    public final Type type;
    public final String key;
    public final String text;
    public final String map;
    public final String place;
    public final ScriptAction action;
    public Handler handler;
    public int xPeriod;
    public int yPeriod;

    private MessageEvent(Animator area, EventKind kind, String key, String text, String map, String place, ScriptAction action) {
        // animator and area hold the same object.
        this.animator = area;
        this.area = area;
        this.kind = kind;
        // Every event is built with type NONE, and the field is final, so no MessageEvent ever
        // holds ON_ENTER.
        this.type = Type.NONE;
        this.key = key;
        this.text = text;
        this.map = map;
        this.place = place;
        this.action = action;
    }

    public static String reveal(String s) {
        return s;
    }

    public static String get(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String wrap(String s) {
        return s;
    }

    /** A sign: stepping next to it shows its text. */
    public static MessageEvent say(Animator area, String text) {
        // START kind with only text set; key, map, place and action are null.
        return new MessageEvent(area, EventKind.START, null, text, null, null, null);
    }

    /** A way to the place named place on the map named map. */
    public static MessageEvent choice(Animator area, String key, String map, String place) {
        return new MessageEvent(area, EventKind.TRIGGER, key, null, map, place, null);
    }

    /** A key area: the player may only pass when the action's condition is met, else text is shown. */
    public static MessageEvent action(Animator area, String text, ScriptAction action) {
        // CONDITIONAL kind carrying both text and action; key, map and place are null.
        return new MessageEvent(area, EventKind.CONDITIONAL, null, text, null, null, action);
    }

    /** A resting place. */
    public static MessageEvent marker(Animator area, String key) {
        // REST kind carrying only the key.
        return new MessageEvent(area, EventKind.REST, key, null, null, null, null);
    }
}
