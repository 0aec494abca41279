/*
 * Contract for reporting that an action was picked for a target, or that choosing one was
 * cancelled.
 */
package com.valledor;

public interface ActionCallback2 {
    void onActionSelected(ZoneState zone, Encounter target, Animator offset);

    void onActionCancelled(Encounter encounter);
}
