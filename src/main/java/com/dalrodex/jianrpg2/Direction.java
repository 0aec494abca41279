/*
 * Lists the four directions the hero's sprite can face on the map.
 */
package com.dalrodex.jianrpg2;

/**
 * The way the hero faces on the map: the map view turns him toward his step or his target.
 */
public enum Direction {
    RIGHT, LEFT, UP, DOWN
}
