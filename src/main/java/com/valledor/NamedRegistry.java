/*
 * Keeps a name-to-RuleRunner map that an ItemListParser fills directly.
 */
package com.valledor;

import java.util.HashMap;

public final class NamedRegistry {
    private final HashMap<String, RuleRunner> entries = new HashMap<>();

    public void clear() {
        entries.clear();
    }

    public void populate(ItemListParser parser, String definitionKey) {
        parser.parseToSet(definitionKey, entries);
    }

    /**
     * Returns the live map itself, so a caller's changes alter the registry.
     */
    public HashMap<String, RuleRunner> getEntries() {
        return entries;
    }

    public RuleRunner get(String key) {
        // A null or empty key returns null at once, without a lookup or a log entry.
        if (key == null || key.length() <= 0) {
            return null;
        }
        if (!entries.containsKey(key)) {
            DebugLog.debug(new StringBuilder().insert(0, LogStrings.decode("")).append(key).append(MessageEvent.decode("")).toString());
        }
        return entries.get(key);
    }
}
