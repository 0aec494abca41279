/*
 * Callback receiving an element and two further arguments, with a void result.
 */
package com.valledor;

public interface ElementTriAction<T, A, B> {
    void apply(T element, A arg1, B arg2);
}
