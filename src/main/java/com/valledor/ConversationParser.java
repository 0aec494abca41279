/*
 * Keeps pages in one HashMap by id; parse passes that map, with the JSON text, to
 * ConversationContext.parseToSet and returns what it gives.
 */
package com.valledor;

import java.util.Collection;
import java.util.HashMap;

/**
 * The conversation pages read so far, by id.
 */
public final class ConversationParser {
    private final HashMap<String, RuleSet> pages = new HashMap<>();

    /** Reads a conversation file and returns the ids of its pages. */
    public Collection<String> parse(ConversationContext context, String json) {
        return context.parseToSet(json, pages);
    }

    public boolean isLoaded(String id) {
        return pages.containsKey(id);
    }

    /**
     * null for an id never read.
     */
    public RuleSet get(String id) {
        return pages.get(id);
    }
}
