/*
 * Holds one attack's result as immutable fields: a set of flags, an amount, and eight fixed pairs
 * of skill counter and count, with null counters for unused pairs. damage and killed are copies of
 * bonus and attack made in the constructor, so each pair of names always reads the same value.
 */
package com.valledor;

/**
 * The outcome of one attack: hit or miss, critical, the damage dealt, whether the target died, and
 * up to eight skills that took part, each with its count.
 */
public final class ActionResult {
    /**
     * A shared "nothing happened" result: every flag is false, bonus is 0, and all eight counters
     * are null with count 0. Because every field is final it can be handed out any number of
     * times.
     */
    public static final ActionResult EMPTY = new ActionResult(false, false, 0, false, false,
            null, 0, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0, null, 0);

    public final boolean handled;
    public final boolean critical;
    public final int bonus;
    public final boolean attack;
    public final boolean extended;
    /** The damage dealt (bonus) and whether the target died (attack), as the combat log reads them. */
    public final int damage;
    public final boolean killed;
    public final ActionType.CounterType counter1;
    public final int count1;
    public final ActionType.CounterType counter2;
    public final int count2;
    public final ActionType.CounterType counter3;
    public final int count3;
    public final ActionType.CounterType counter4;
    public final int count4;
    public final ActionType.CounterType counter5;
    public final int count5;
    public final ActionType.CounterType counter6;
    public final int count6;
    public final ActionType.CounterType counter7;
    public final int count7;
    public final ActionType.CounterType counter8;
    public final int count8;

    /**
     * The arguments come in this order: handled, critical, bonus, attack, extended, then the
     * counter/count pairs 1 to 8. The pairs are matched by position, so moving one argument shifts
     * which skill gets which count.
     */
    public ActionResult(boolean handled, boolean critical, int bonus, boolean attack, boolean extended,
                        ActionType.CounterType counter1, int count1, ActionType.CounterType counter2, int count2,
                        ActionType.CounterType counter3, int count3, ActionType.CounterType counter4, int count4,
                        ActionType.CounterType counter5, int count5, ActionType.CounterType counter6, int count6,
                        ActionType.CounterType counter7, int count7, ActionType.CounterType counter8, int count8) {
        this.handled = handled;
        this.critical = critical;
        this.bonus = bonus;
        this.attack = attack;
        this.extended = extended;
        // Copied here so that damage equals bonus and killed equals attack for the whole life of
        // the object.
        this.damage = bonus;
        this.killed = attack;
        this.counter1 = counter1;
        this.count1 = count1;
        this.counter2 = counter2;
        this.count2 = count2;
        this.counter3 = counter3;
        this.count3 = count3;
        this.counter4 = counter4;
        this.count4 = count4;
        this.counter5 = counter5;
        this.count5 = count5;
        this.counter6 = counter6;
        this.count6 = count6;
        this.counter7 = counter7;
        this.count7 = count7;
        this.counter8 = counter8;
        this.count8 = count8;
    }
}
