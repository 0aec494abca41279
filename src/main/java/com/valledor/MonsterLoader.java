package com.valledor;

import java.util.HashMap;

/**
 * Reads the monster data files: a JSON array of monster objects, each parsed by {@link #parseEntry}.
 */
public abstract class MonsterLoader extends JsonMapParser<BreakPoint> {

    public void load(String json, HashMap<String, BreakPoint> out) {
        parseToSet(json, out);
    }
}
