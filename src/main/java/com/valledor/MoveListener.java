/*
 * Declares the three callbacks a round listener must handle: reset, destroyed and idle tick.
 */
package com.valledor;

/**
 * Hears of the game rounds of the map: a reset, the end, and each idle tick (when the map view draws
 * the changes it has put off).
 */
public interface MoveListener {
    void onReset();

    void onDestroyed();

    void onIdleTick();
}
