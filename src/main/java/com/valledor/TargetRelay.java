/*
 * Fans each ActionCallback2 call out through the WeakObserverList it extends, so one relay can be
 * registered wherever a single callback is expected. Each call hands a prebuilt dispatcher,
 * together with the call's arguments, to forEachWith3 or forEachWith, and the base list runs it
 * for its callbacks.
 */
package com.valledor;

/**
 * Passes each ActionCallback2 call on to every registered callback: a monster's step in a fight
 * (onActionSelected, with the area it left) and the monster the hero turns to (onActionCancelled).
 */
public final class TargetRelay extends WeakObserverList<ActionCallback2> implements ActionCallback2 {

    /**
     * Built once as a field, so forwarding a call does not create a new dispatcher each time.
     */
    private final ElementQuadAction<ActionCallback2, ZoneState, Encounter, Animator> selectDispatch = new ElementQuadAction<ActionCallback2, ZoneState, Encounter, Animator>() {
        @Override
        public void apply(ActionCallback2 callback, ZoneState zone, Encounter encounter, Animator previous) {
            callback.onActionSelected(zone, encounter, previous);
        }
    };

    private final ElementBiAction<ActionCallback2, Encounter> cancelDispatch = new ElementBiAction<ActionCallback2, Encounter>() {
        @Override
        public void apply(ActionCallback2 callback, Encounter encounter) {
            callback.onActionCancelled(encounter);
        }
    };

    @Override
    public void onActionSelected(ZoneState zone, Encounter encounter, Animator previous) {
        forEachWith3(this.selectDispatch, zone, encounter, previous);
    }

    @Override
    public void onActionCancelled(Encounter encounter) {
        forEachWith(this.cancelDispatch, encounter);
    }
}
