package com.valledor;

/**
 * The visual effects Host plays on a map cell.
 */
public final class Animation {
    public enum Kind {
        /** A blow landing on a fighter, shown with the damage it did. */
        ATTACK(600);

        /** How long the effect is shown, in milliseconds. */
        public final int duration;

        Kind(int duration) {
            this.duration = duration;
        }
    }
}
