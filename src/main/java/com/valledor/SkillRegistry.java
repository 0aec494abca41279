package com.valledor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Entries keyed by name, filled in by a loader.
 */
public final class SkillRegistry {
	private final HashMap<String, QuestEntry> entries = new HashMap<>();
	
	public QuestEntry getEntry(String name) {
		if (!entries.containsKey(name)){
			DebugLog.debug((TemplateRegistry.decodeXor(""))+name+Texts.label(""));
		}
		return entries.get(name);
	}

	/** Returns the entries in their natural order. */
	public Collection<QuestEntry> getSorted() {
		List<QuestEntry> sorted = new ArrayList<>(entries.values());
		Collections.sort(sorted);
		return sorted;
	}

	/** Removes all entries. */
	public void clear() {
		entries.clear();
	}

	/** Lets the loader put the entries for the given name into this registry. */
	public void populate(QuestLoader loader, String questName) {
		loader.loadInto(questName, entries);
	}
	
	public Outcome lookup(NamedNumber constant) {
		QuestEntry entry = getEntry(constant.name);
		if (entry == null) {
			return null;
		}
		return entry.getOutcome(constant.value);
	}
}
