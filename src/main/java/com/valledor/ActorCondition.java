/*
 * Pairs a fixed condition type with a strength and a number of remaining rounds that can change.
 * Callers may edit magnitude and duration in place while the type stays the same.
 */
package com.valledor;

/**
 * A condition a fighter carries: its type (whose icon says which kind it is), how strong it is and
 * for how many rounds it lasts.
 */
public final class ActorCondition {
    public final ShopEntry state;
    public int magnitude;
    public int duration;

    public ActorCondition(ShopEntry state, int magnitude, int duration) {
        this.state = state;
        this.magnitude = magnitude;
        this.duration = duration;
    }
}
