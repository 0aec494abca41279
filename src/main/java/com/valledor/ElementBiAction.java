/*
 * Two-argument callback on an element plus one extra value, returning nothing.
 */
package com.valledor;

public interface ElementBiAction<T, A> {
    void apply(T element, A arg);
}
