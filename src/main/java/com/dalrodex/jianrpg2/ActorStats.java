/*
 * Keeps a fighter's range as two counters, plus the current value copied into key as text. set,
 * refresh and addAmount all rewrite key whenever they change the current value. addLimit changes
 * only the maximum, so it leaves key as it was. lowValue and highValue read max and value afresh
 * on each call, so they follow later reassignments.
 */
package com.dalrodex.jianrpg2;

import com.valledor.ObfuscatedCounter;

/**
 * A range of a fighter: its maximum and its current value (action points, hit points, the damage
 * range). The key holds the current value as text; a value that no longer matches it was changed
 * from outside.
 */
public final class ActorStats {
    public ObfuscatedCounter max;
    public ObfuscatedCounter value;
    public String key;
    public String label;

    /** Chance reads the range as lowValue (the maximum) and highValue (the current value). */
    public final ObfuscatedCounter lowValue = new ObfuscatedCounter(0) {
        @Override public int getValue() { return max.getValue(); }
    };
    public final ObfuscatedCounter highValue = new ObfuscatedCounter(0) {
        @Override public int getValue() { return value.getValue(); }
    };

    public ActorStats() {
        this(0, 0);
    }

    public ActorStats(int max, int current) {
        set(max, current);
    }

    public void set(int max, int current) {
        this.max = new ObfuscatedCounter(max);
        this.value = new ObfuscatedCounter(current);
        // Whenever the current value changes through a method here, key is rewritten with it.
        this.key = current + "";
    }

    public void apply(com.valledor.Modifier modifier) {
        set(modifier.minimum.getValue(), modifier.maximum.getValue());
    }

    /** Fills the current value up to the maximum. */
    public void refresh() {
        // After this, value and max refer to the same counter object.
        value = max;
        key = value.getValue() + "";
    }

    public void addLimit(int amount) {
        max = max.add(amount);
    }

    public void addAmount(int amount, boolean capAtMax) {
        value = value.add(amount);
        // Example: with max 10, value 8 and amount 5, the sum 13 exceeds 10 and is cut back to 10;
        // with capAtMax false it stays at 13.
        if (capAtMax && value.getValue() > max.getValue()) {
            value = max;
        }
        key = value.getValue() + "";
    }

    /** The average of the two ends of the range. */
    public float getTotal() {
        // Example: max 10 and value 4 give (10 + 4) / 2.0 = 7.0; the float division keeps a half,
        // so 10 and 5 give 7.5.
        return (max.getValue() + value.getValue()) / 2.0F;
    }

    public String describe() {
        return value.getValue() + "-" + max.getValue();
    }
}
