/*
 * Keeps the latest 250 command strings in a synchronized list, with "--" entries marking breaks,
 * and rebuilds the most recent run of commands as text.
 */
package com.valledor;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public final class CommandHistory {

	private final List<String> entries = Collections.synchronizedList(new LinkedList<String>());

	public void add(String command)
	{
		// Drops the oldest entries first, so adding the 251st command removes the first one.
		while (this.entries.size() >= 250) {
			this.entries.remove(0);
		}

		this.entries.add(command);
	}

	public String[] getEntries()
	{
		return this.entries.toArray(new String[this.entries.size()]);
	}

	public void markSeparator()
	{
		if (this.entries.isEmpty()) {
			return;
		}

		// Ensure we are not marking the separator multiple times in succession.
		if (this.entries.get(this.entries.size() - 1).equals("--")) {
			return;
		}

		this.add("--");
	}

	public String getRecentLines()
	{
		if (this.entries.isEmpty()) {
			return "";
		}

		final StringBuilder builder = new StringBuilder(100);

		// Iterate backwards.
		ListIterator<String> iterator = this.entries.listIterator(this.entries.size());
		builder.append(iterator.previous());

		// Returns at most five lines, oldest first: for a, b, --, c, d the result is "c\nd". The
		// newest entry is always taken, even when it is the separator itself.
		for (int counter = 1; iterator.hasPrevious() && counter < 5; ++counter) {
			String previous = iterator.previous();

			// Reached separator?
			if (previous.equals("--")) {
				break;
			}

			builder.insert(0, '\n').insert(0, previous);
		}

		return builder.toString();
	}
}
