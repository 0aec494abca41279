/*
 * Callback receiving an element and three further arguments, returning nothing.
 */
package com.valledor;

public interface ElementQuadAction<T, A, B, C> {
    void apply(T element, A arg1, B arg2, C arg3);
}
