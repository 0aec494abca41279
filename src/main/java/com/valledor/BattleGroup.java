/*
 * Tracks the monsters in one map area. add adds 1 to quantity, applyTo subtracts 1 only for a
 * monster that really was listed, and reset empties the list and resets quantity. isAvailable,
 * isEnabled and findBreakPoint decide whether a monster may be added, whether one appears now and
 * which kind; buildEncounter then places it. members, units and encounters are one list under
 * three names, and animator and range are one area.
 */
package com.valledor;

import com.dalrodex.jianrpg2.ActorStats;

import java.util.ArrayList;

/**
 * An area of a map where a group of monsters lives: how many may be there (quantity), the chance in
 * 1000 that one more appears, the monster names, and whether they are unique (engaged: they are
 * healed instead of removed when the map is left).
 */
public final class BattleGroup {
    public final Animator animator;
    public final Animator range;
    public final ActorStats quantity;
    public final ActorStats chance;
    public final String[] names;
    public final boolean engaged;
    public final String title;
    /**
     * units and encounters refer to this same list object, so a change made through any of the
     * three names shows in all of them.
     */
    public final ArrayList<Encounter> members = new ArrayList<>();
    public final ArrayList<Encounter> units = members;
    public final ArrayList<Encounter> encounters = members;

    public BattleGroup(Animator area, ActorStats quantity, ActorStats chance, String[] names, boolean engaged, String title) {
        this.animator = area;
        this.range = area;
        this.quantity = quantity;
        this.chance = chance;
        this.names = names;
        this.engaged = engaged;
        this.title = title;
    }

    /** True while fewer monsters live here than the area holds; unique areas only when includeUnique. */
    public boolean isAvailable(boolean includeUnique) {
        // Example: quantity 3 of max 3 gives false. Quantity 2 of 3 gives true, unless the area is
        // engaged and includeUnique is false.
        return (includeUnique || !engaged) && quantity.value.getValue() < quantity.max.getValue();
    }

    /** Rolls the chance that one more monster appears now. */
    public boolean isEnabled() {
        return Chance.rollChance(chance);
    }

    /** The kind of monster to place next, picked at random among the area's names. */
    public BreakPoint findBreakPoint(GameContext context) {
        // The index is picked uniformly from names. An empty names array makes nextInt throw
        // IllegalArgumentException.
        return context.breakPoints.get(names[Chance.random.nextInt(names.length)]);
    }

    /** A new monster of the given kind at the given cell, its strength scaled from count. */
    public Encounter buildEncounter(Point placement, BreakPoint type, int count) {
        return add(new Encounter(count, type), placement);
    }

    public Encounter buildEncounter(Point placement, BreakPoint type) {
        return add(new Encounter(type), placement);
    }

    private Encounter add(Encounter encounter, Point placement) {
        // Places, lists and counts the new monster in one step, so the list and quantity change
        // together.
        encounter.position.copyFrom(placement);
        members.add(encounter);
        quantity.addAmount(1, false);
        return encounter;
    }

    /** Takes the monster out of this area, if it lives here. */
    public void applyTo(Encounter encounter) {
        // remove returns false for a monster that is not in this area, so quantity drops only for
        // real members.
        if (members.remove(encounter)) {
            quantity.addAmount(-1, false);
        }
    }

    public Encounter findFor(Animator area) {
        for (Encounter member : members) {
            // Returns the first member, in list order, whose area overlaps the given one, or null
            // if none does.
            if (member.animator.intersects(area)) {
                return member;
            }
        }
        return null;
    }

    public Encounter findNpc(Point p) {
        for (Encounter member : members) {
            // Returns the first member whose rectangle holds cell p, or null if none does.
            if (member.animator.contains(p)) {
                return member;
            }
        }
        return null;
    }

    public Encounter findNpc(int x, int y) {
        return findNpc(new Point(x, y));
    }

    /** Unique monsters stay, with their hit points filled up again. */
    public void disengage() {
        for (Encounter member : members) {
            // Members stay in the list and quantity is unchanged; only each member's mp is
            // refreshed.
            member.mp.refresh();
        }
    }

    public void reset() {
        members.clear();
        quantity.set(quantity.max.getValue(), 0);
    }
}
