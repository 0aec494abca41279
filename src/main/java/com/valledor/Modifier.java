package com.valledor;

/**
 * A fixed pair of bounds that Chance rolls between (dice) or rolls against (minimum in maximum).
 */
public final class Modifier {
    public final ObfuscatedCounter minimum;
    public final ObfuscatedCounter maximum;

    public Modifier(int minimum, int maximum) {
        this.minimum = new ObfuscatedCounter(minimum);
        this.maximum = new ObfuscatedCounter(maximum);
    }
}
