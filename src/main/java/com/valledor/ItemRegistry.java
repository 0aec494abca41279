/*
 * Maps string keys to BreakPoint entries that a MonsterLoader writes straight into the private
 * HashMap. get logs through DebugLog when a key is absent and then returns null, as HashMap.get
 * does for missing keys. findByNameIgnoreCase scans every value. The static unscrambleKey, and its
 * aliases unscramble and decode, undo a two-key XOR on strings.
 */
package com.valledor;

import java.util.ArrayList;
import java.util.HashMap;

public final class ItemRegistry {
    private final HashMap<String, BreakPoint> registry = new HashMap<>();

    // XORs the characters from the end, alternating between two keys.
    public static String unscrambleKey(String encoded) {
        // Same back-to-front scheme as ChunkData.unscramble, but with keys 107 and 81. The last
        // character always takes 107.
        int length = encoded.length();
        char[] out = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            char c = encoded.charAt(pos);
            pos--;
            out[pos + 1] = (char) (c ^ 107);
            if (pos < 0) {
                break;
            }
            char c2 = encoded.charAt(pos);
            pos--;
            out[pos + 1] = (char) (c2 ^ 81);
        }
        return new String(out);
    }

    public static String unscramble(String encoded) { return unscrambleKey(encoded); }

    public void clear() {
        registry.clear();
    }

    public void fill(MonsterLoader registrar, String xmlName) {
        // The loader gets the live map, so whatever it adds is in the registry at once. Call clear
        // first to drop earlier entries.
        registrar.load(xmlName, registry);
    }

    public BreakPoint get(String key) {
        if (!registry.containsKey(key)) {
            DebugLog.debug(new StringBuilder().insert(0, Point.decode("")).append(key).append(GameContext2.decrypt("")).toString());
        }
        return registry.get(key);
    }

    /**
     * This is a linear scan over all entries that compares each type name case-insensitively. It
     * returns every match and gives an empty list when none match.
     */
    public ArrayList<BreakPoint> findByNameIgnoreCase(String name) {
        ArrayList<BreakPoint> results = new ArrayList<>();
        for (BreakPoint prototype : registry.values()) {
            if (prototype.type.getName().equalsIgnoreCase(name)) {
                results.add(prototype);
            }
        }
        return results;
    }

    public static String decode(String s) { return unscrambleKey(s); }
}
