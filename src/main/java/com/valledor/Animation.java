/*
 * Lists the cell effects, each with its display time and its floating-text style.
 */
package com.valledor;

/**
 * The visual effects Host plays on a map cell.
 */
public final class Animation {
    public enum Kind {
        /** A blow landing on a fighter, shown with the damage it did: a red number rising over the cell. */
        ATTACK(600, 0xFFFF4040);

        /** How long the effect is shown, in milliseconds. */
        public final int duration;
        /** The steps of the floating text (its sideways offset at each step) and its colour. */
        public final FloatingTextSpec text;

        Kind(int duration, int colour) {
            this.duration = duration;
            // Every step offset is 0, so the text moves with no sideways drift. The text spec gets
            // the same duration as the effect.
            this.text = new FloatingTextSpec(new int[] {0, 0, 0, 0, 0, 0}, duration, colour);
        }
    }
}
