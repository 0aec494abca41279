/*
 * Caches IconRef templates by key and offers a character XOR decoder. applyTo hands the map itself
 * to ActorConditionContext.applyTemplates, which can change it. get and getEntry read the cache,
 * and clear empties it.
 */
package com.valledor;

import java.util.HashMap;

public final class TemplateRegistry {
    // Walks the text from the end, XOR-ing characters alternately with 26 and 50.
    public static String decodeXor(String text) {
        int len = text.length();
        char[] resultArray = new char[len];
        // The last character always takes 26 and the one before it 50, so the key each position
        // gets depends on the length's parity: for length 3, indexes 2 and 0 use 26 and index 1
        // uses 50. Decoding the result again restores the input.
        int val = len - 1;
        while (val >= 0) {
            char tmpVal = text.charAt(val);
            int vl = val - 1;
            int ch1 = tmpVal ^ 26;
            resultArray[val] = (char) ch1;
            if (vl < 0) {
                break;
            }
            char tmpVal1 = text.charAt(vl);
            int ch2 = tmpVal1 ^ 50;
            resultArray[vl] = (char) ch2;
            val = vl - 1;
        }
        return new String(resultArray);
    }

    private final HashMap<String, IconRef> cache = new HashMap<>();

    public void clear() {
        cache.clear();
    }

    public void applyTo(ActorConditionContext context, String key) {
        context.applyTemplates(key, cache);
    }

    public IconRef get(String s) {
        // A missing key is logged and null is returned; a key mapped to null returns null without
        // a log line.
        if (!cache.containsKey(s)) {
            DebugLog.debug(new StringBuilder().insert(0, LogText.decode("")).append(s).append(MessageText.decode("")).toString());
        }
        return cache.get(s);
    }

    public IconRef getEntry(String s) {
        return get(s);
    }

    public static String decode(String s) { return decodeXor(s); }
}
