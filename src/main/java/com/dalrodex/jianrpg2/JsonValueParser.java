/*
 * Turns chance strings and quantity objects from the data files into Modifier pairs, in the order
 * Chance reads them.
 */
package com.dalrodex.jianrpg2;

import com.valledor.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the chance and quantity values of the data files.
 */
public final class JsonValueParser {

    /**
     * A chance written "n/d" (n in d) or "n" (n in 100), as a {@link Modifier} whose minimum is the
     * denominator and maximum the numerator, the way Chance.rollDiceCheck reads it.
     */
    public static Modifier parseChance(String text) {
        int slash = text.indexOf('/');
        if (slash >= 0) {
            int n = Integer.parseInt(text.substring(0, slash).trim());
            // Example: "3/8" gives n = 3 and d = 8, so Modifier(8, 3). Text that is not a number
            // throws NumberFormatException.
            int d = Integer.parseInt(text.substring(slash + 1).trim());
            return new Modifier(d, n);
        }
        // Example: "25" gives Modifier(100, 25), that is 25 in 100.
        return new Modifier(100, Integer.parseInt(text.trim()));
    }

    /** A quantity {"min": a, "max": b}; a missing max equals min. The larger bound goes first, as Chance.rollDice reads it. */
    public static Modifier parseQuantity(JSONObject object) throws JSONException {
        int min = object.getInt("min");
        // Example: {"min": 2, "max": 5} gives Modifier(5, 2), and {"min": 3} gives Modifier(3, 3).
        // A missing "min" throws JSONException.
        return new Modifier(object.optInt("max", min), min);
    }
}
