/*
 * A predicate that takes an Animator and returns a boolean result.
 */
package com.valledor;

public interface TileFilter {
    boolean test(Animator tile);
}
