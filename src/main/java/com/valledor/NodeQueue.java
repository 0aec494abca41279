/*
 * Stores heap entries in three parallel arrays of fixed capacity, so slot i holds one cell's x, y
 * and priority together, and the children of i sit at 2i+1 and 2i+2. push lifts a new entry toward
 * the root past larger parents. pop hands out the root, then sinks the last entry down from the
 * root past smaller children. Both move whole triples through set, so the three arrays stay in
 * step. The arrays never grow, and pop needs a non-empty queue: on an empty one size drops to -1
 * and index -1 throws.
 */
package com.valledor;

/**
 * The open cells of PathFinder's search: a binary min-heap of cells by priority (the squared
 * distance to the goal), so pop gives the cell nearest the goal first.
 */
public final class NodeQueue {
    private final int[] xs;
    private final int[] ys;
    private final int[] priorities;
    private int size = 0;

    public NodeQueue(int capacity) {
        xs = new int[capacity];
        ys = new int[capacity];
        priorities = new int[capacity];
    }

    public void push(int x, int y, int priority) {
        // Example: with priorities [2,5,3], pushing 1 starts at slot 3, moves 5 down, then 2 down,
        // and ends as [1,2,3,5].
        int i = size++;
        while (i > 0) {
            int parent = (i - 1) / 2;
            // Ties stop the climb, so a new cell never passes a parent of equal priority.
            if (priorities[parent] <= priority) {
                break;
            }
            set(i, xs[parent], ys[parent], priorities[parent]);
            i = parent;
        }
        set(i, x, y, priority);
    }

    /** Takes the cell with the lowest priority out of the queue and writes it into out. */
    public void pop(Point out) {
        out.set(xs[0], ys[0]);
        // The last entry is taken out to refill the root; if it was the only one, size becomes 0
        // and it is written back at slot 0.
        size--;
        int x = xs[size];
        int y = ys[size];
        int priority = priorities[size];
        int i = 0;
        while (true) {
            int child = 2 * i + 1;
            if (child >= size) {
                break;
            }
            // The right child counts only when it lies inside size; the smaller of the two is
            // chosen.
            if (child + 1 < size && priorities[child + 1] < priorities[child]) {
                child++;
            }
            // A child equal to the moved entry does not pass it, so ties stop the descent.
            if (priorities[child] >= priority) {
                break;
            }
            set(i, xs[child], ys[child], priorities[child]);
            i = child;
        }
        set(i, x, y, priority);
    }

    public void clear() {
        // Old triples stay in the arrays but are never read, since only slots below size are used
        // and pushes overwrite them.
        size = 0;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    private void set(int i, int x, int y, int priority) {
        xs[i] = x;
        ys[i] = y;
        priorities[i] = priority;
    }
}
