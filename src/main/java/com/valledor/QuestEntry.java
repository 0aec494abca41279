/*
 * Holds a quest's id, display name, load order and stages. It can look up a stage by progress code
 * and sorts by load order. toString gives the id, and colorHex returns its argument unchanged.
 */
package com.valledor;

/**
 * A quest as the quest data files describe it: its stages, each an {@link Outcome} keyed by its progress code.
 */
public final class QuestEntry implements Comparable<QuestEntry> {
    public final String id;
    public final String name;
    public final int order;
    public final Outcome[] stages;

    public QuestEntry(String id, String name, int order, Outcome[] stages) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.stages = stages;
    }

    /** The stage reached at the given progress code, or null if the quest has none. */
    public Outcome getOutcome(int code) {
        // A linear scan: when codes repeat, the first stage in array order wins; stages must not
        // be null.
        for (Outcome stage : stages) {
            if (stage.code == code) {
                return stage;
            }
        }
        return null;
    }

    /** Quests sort by their order in the data files, then by name. */
    @Override
    public int compareTo(QuestEntry other) {
        if (order != other.order) {
            // Compares instead of subtracting, so extreme orders cannot overflow; example: order 2
            // against 5 gives -1.
            return order < other.order ? -1 : 1;
        }
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return id;
    }

    /** Hidden colour text of the skill list (SkillListAdapter). */
    public static String colorHex(String s) {
        return s;
    }
}
