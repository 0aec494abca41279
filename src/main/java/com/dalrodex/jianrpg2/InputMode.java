/*
 * Declares the touch handler's only input mode, NORMAL.
 */
package com.dalrodex.jianrpg2;

/**
 * The input mode of the map's touch handler.
 */
public enum InputMode {
    NORMAL
}
