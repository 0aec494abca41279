/*
 * A subclass of Counters that adds nothing and cannot be instantiated.
 */
package com.valledor;

/**
 * Callers reach {@link Counters.CounterType} as ActionType.CounterType too; it is the same enum.
 */
public final class ActionType extends Counters {
    private ActionType() {
    }
}
