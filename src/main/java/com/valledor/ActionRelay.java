package com.valledor;

/**
 * Relays every view event to each listener in the inherited list, so one instance can be
 * registered wherever a single ViewListener is expected.
 */
public final class ActionRelay extends WeakObserverList<ViewListener> implements ViewListener {

    /**
     * Each dispatch object is built once per relay and reused for every event, so firing an event
     * creates no new callback objects.
     */
    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionStartedDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onActionStarted(encounter, result);
        }
    };

    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionFinishedDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onActionFinished(encounter, result);
        }
    };

    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionAppliedDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onActionApplied(encounter, result);
        }
    };

    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionFailedDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onActionFailed(encounter, result);
        }
    };

    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionCancelledDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onActionCancelled(encounter, result);
        }
    };

    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionRevertedDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onActionReverted(encounter, result);
        }
    };

    /**
     * Encounter-only events carry a single argument and therefore use the two-slot action with
     * forEachWith.
     */
    private final ElementBiAction<ViewListener, Encounter> encounterShownDispatch = new ElementBiAction<ViewListener, Encounter>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter) {
            listener.onEncounterShown(encounter);
        }
    };

    private final ElementBiAction<ViewListener, Encounter> encounterHiddenDispatch = new ElementBiAction<ViewListener, Encounter>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter) {
            listener.onEncounterHidden(encounter);
        }
    };

    /**
     * Argument-free events need no payload, so they use the one-slot binder with forEachAlive.
     */
    private final Binder2<ViewListener> refreshDispatch = new Binder2<ViewListener>() {
        @Override
        public void apply(ViewListener listener) {
            listener.onRefresh();
        }
    };

    private final Binder2<ViewListener> resetDispatch = new Binder2<ViewListener>() {
        @Override
        public void apply(ViewListener listener) {
            listener.onReset();
        }
    };

    private final Binder2<ViewListener> closeDispatch = new Binder2<ViewListener>() {
        @Override
        public void apply(ViewListener listener) {
            listener.onClose();
        }
    };

    /**
     * The encounter and result are handed to every listener unchanged. The dispatch order follows
     * the inherited list, not the order these overrides are declared in.
     */
    @Override
    public void onActionFinished(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionFinishedDispatch, encounter, result);
    }

    @Override
    public void onActionApplied(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionAppliedDispatch, encounter, result);
    }

    @Override
    public void onRefresh() {
        forEachAlive(this.refreshDispatch);
    }

    @Override
    public void onEncounterShown(Encounter encounter) {
        forEachWith(this.encounterShownDispatch, encounter);
    }

    @Override
    public void onClose() {
        forEachAlive(this.closeDispatch);
    }

    @Override
    public void onActionCancelled(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionCancelledDispatch, encounter, result);
    }

    @Override
    public void onActionFailed(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionFailedDispatch, encounter, result);
    }

    @Override
    public void onEncounterHidden(Encounter encounter) {
        forEachWith(this.encounterHiddenDispatch, encounter);
    }

    @Override
    public void onActionReverted(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionRevertedDispatch, encounter, result);
    }

    /**
     * Starts, finishes, applies, failures, cancels and reverts all share this shape. Adding a new
     * event of this shape needs both a dispatch field and a matching override.
     */
    @Override
    public void onActionStarted(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionStartedDispatch, encounter, result);
    }

    @Override
    public void onReset() {
        forEachAlive(this.resetDispatch);
    }
}
