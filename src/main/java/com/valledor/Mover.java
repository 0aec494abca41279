/*
 * Declares only the MoveState enum, nested in a holder class that cannot be instantiated.
 */
package com.valledor;

/** What the hero on the libGDX map is doing; the HUD's context button acts on it. */
public final class Mover {
    public enum MoveState { IDLE, DONE, BLOCKED, ATTACKING, MOVING, STOPPED, MOVE, DRAG }

    private Mover() {
    }
}
