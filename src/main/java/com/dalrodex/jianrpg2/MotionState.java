/*
 * Lists the hero sprite's three poses: standing, walking and aiming.
 */
package com.dalrodex.jianrpg2;

/**
 * What the hero's sprite shows: standing, walking, or aiming at a target during a fight.
 */
public enum MotionState {
    STANDING, WALKING, AIMING
}
