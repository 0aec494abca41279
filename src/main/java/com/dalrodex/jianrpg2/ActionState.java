/*
 * Declares the touch handler's only state for the map, IDLE.
 */
package com.dalrodex.jianrpg2;

/**
 * What the map's touch handler is doing.
 */
public enum ActionState {
    IDLE
}
