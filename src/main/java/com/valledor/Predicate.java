package com.valledor;

/**
 * Single-method test that accepts or rejects a Debouncer.
 */
public interface Predicate {
   boolean test(Debouncer debouncer);
}
