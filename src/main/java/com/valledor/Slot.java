/*
 * An immutable record of a ShopEntry condition type with its magnitude, duration and chance;
 * nothing here checks the values or rejects a null chance.
 */
package com.valledor;

/**
 * An actor condition applied with a magnitude for a duration, with an optional chance to take hold.
 */
public final class Slot {
    public final ShopEntry state;
    public final int magnitude;
    public final int duration;
    public final Modifier chance;

    public Slot(ShopEntry state, int magnitude, int duration, Modifier chance) {
        this.state = state;
        this.magnitude = magnitude;
        this.duration = duration;
        this.chance = chance;
    }
}
