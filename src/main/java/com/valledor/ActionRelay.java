/*
 * Fans ViewListener events out to the listeners held in the inherited WeakObserverList. The relay
 * is a ViewListener itself, so it can be registered wherever one listener is expected. Each of its
 * callbacks passes its arguments to a prebuilt dispatch field, and that field calls the same-named
 * method on each listener. Two-argument callbacks go through forEachWith2, one-argument ones
 * through forEachWith, and argument-free ones through forEachAlive. The dispatch objects are final
 * fields built once with the relay, so firing an event creates no new callback object.
 */
package com.valledor;

public final class ActionRelay extends WeakObserverList<ViewListener> implements ViewListener {

    /**
     * Only onItemChanged uses this field. The six two-argument fields share one generic type, so
     * pairing a relay method with the wrong field still compiles and sends listeners a different
     * callback. To see which callback each field calls, go by its body, not its name.
     */
    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionStartedDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onItemChanged(encounter, result);
        }
    };

    /**
     * Only onItemAdded uses this field, and onCounterMissed reaches it through that method.
     */
    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionFinishedDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onItemAdded(encounter, result);
        }
    };

    /**
     * Only onItemUpdated uses this field, and onCounterHit reaches it through that method.
     */
    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionAppliedDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onItemUpdated(encounter, result);
        }
    };

    /**
     * Only onItemResized uses this field.
     */
    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionFailedDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onItemResized(encounter, result);
        }
    };

    /**
     * Only onItemMoved uses this field.
     */
    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionCancelledDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onItemMoved(encounter, result);
        }
    };

    /**
     * Only onItemRemoved uses this field.
     */
    private final ElementTriAction<ViewListener, Encounter, ActionResult> actionRevertedDispatch = new ElementTriAction<ViewListener, Encounter, ActionResult>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter, ActionResult result) {
            listener.onItemRemoved(encounter, result);
        }
    };

    /**
     * The one-argument dispatches forward just the encounter. onItemSelected2 uses this one, and
     * onItemFocused uses the next.
     */
    private final ElementBiAction<ViewListener, Encounter> encounterShownDispatch = new ElementBiAction<ViewListener, Encounter>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter) {
            listener.onItemSelected2(encounter);
        }
    };

    private final ElementBiAction<ViewListener, Encounter> encounterHiddenDispatch = new ElementBiAction<ViewListener, Encounter>() {
        @Override
        public void apply(ViewListener listener, Encounter encounter) {
            listener.onItemFocused(encounter);
        }
    };

    /**
     * Argument-free events need no payload, so they use the one-slot action with forEachAlive.
     */
    private final ElementAction<ViewListener> refreshDispatch = new ElementAction<ViewListener>() {
        @Override
        public void apply(ViewListener listener) {
            listener.onClear();
        }
    };

    private final ElementAction<ViewListener> resetDispatch = new ElementAction<ViewListener>() {
        @Override
        public void apply(ViewListener listener) {
            listener.onReset3();
        }
    };

    private final ElementAction<ViewListener> closeDispatch = new ElementAction<ViewListener>() {
        @Override
        public void apply(ViewListener listener) {
            listener.onRefresh2();
        }
    };

    /**
     * The relay itself neither checks nor changes the encounter or the result before handing them
     * on.
     */
    @Override
    public void onItemAdded(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionFinishedDispatch, encounter, result);
    }

    @Override
    public void onItemUpdated(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionAppliedDispatch, encounter, result);
    }

    @Override
    public void onClear() {
        forEachAlive(this.refreshDispatch);
    }

    @Override
    public void onItemSelected2(Encounter encounter) {
        forEachWith(this.encounterShownDispatch, encounter);
    }

    @Override
    public void onRefresh2() {
        forEachAlive(this.closeDispatch);
    }

    @Override
    public void onItemMoved(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionCancelledDispatch, encounter, result);
    }

    @Override
    public void onItemResized(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionFailedDispatch, encounter, result);
    }

    @Override
    public void onItemFocused(Encounter encounter) {
        forEachWith(this.encounterHiddenDispatch, encounter);
    }

    @Override
    public void onItemRemoved(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionRevertedDispatch, encounter, result);
    }

    @Override
    public void onItemChanged(Encounter encounter, ActionResult result) {
        forEachWith2(this.actionStartedDispatch, encounter, result);
    }

    @Override
    public void onReset3() {
        forEachAlive(this.resetDispatch);
    }

    /**
     * These are extra entry points outside ViewListener. A hit reaches each listener's
     * onItemUpdated and a miss reaches its onItemAdded, by the same path as calling those methods
     * directly.
     */
    public void onCounterHit(Encounter encounter, ActionResult result) { onItemUpdated(encounter, result); }
    public void onCounterMissed(Encounter encounter, ActionResult result) { onItemAdded(encounter, result); }
    /**
     * This only broadcasts onRefresh2 to the listeners; it removes no one from the list and clears
     * no state.
     */
    public void resetRelay() { onRefresh2(); }
}
