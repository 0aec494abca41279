/*
 * A thread-safe first-in, first-out queue of slot indices: markChanged and setSlot both append,
 * and poll takes the indices out in the order they were added.
 */
package com.valledor;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Quick-slot indices that were used or assigned and whose views still need a refresh.
 */
public final class SlotQueue {
    private final ConcurrentLinkedQueue<Integer> pending = new ConcurrentLinkedQueue<Integer>();

    /** A slot's item was used. */
    public void markChanged(int slot) {
        pending.add(slot);
    }

    /** A slot was given another item. */
    public void setSlot(int slot) {
        pending.add(slot);
    }

    /** The next slot to refresh, or -1. */
    public int poll() {
        Integer slot = pending.poll();
        // -1 stands for an empty queue, so -1 must not be used as a slot number; the same slot can
        // be queued more than once.
        return slot == null ? -1 : slot;
    }
}
