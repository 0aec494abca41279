/*
 * Relays every ItemSelectionListener call to each listener in its WeakObserverList, so one
 * broadcaster can be passed wherever a single listener is expected. Each call uses an action
 * object built once, so no object is created per event. Calls that carry an encounter go through
 * forEachWith and the others through forEachAlive.
 */
package com.valledor;

public final class ItemSelectionBroadcaster extends WeakObserverList<ItemSelectionListener> implements ItemSelectionListener {

    /**
     * Each field runs the call in its body whatever its name: attachListener runs onBack,
     * detachListener onClose, replaceListener onItemSelected, pauseListener onReset2,
     * resumeListener onRefresh and removeListener onItemLongPressed.
     */
    private final ElementAction<ItemSelectionListener> attachListener = new ElementAction<ItemSelectionListener>() {
        @Override
        public void apply(ItemSelectionListener listener) {
            listener.onBack();
        }
    };
    private final ElementAction<ItemSelectionListener> detachListener = new ElementAction<ItemSelectionListener>() {
        @Override
        public void apply(ItemSelectionListener listener) {
            listener.onClose();
        }
    };
    private final ElementBiAction<ItemSelectionListener, Encounter> replaceListener = new ElementBiAction<ItemSelectionListener, Encounter>() {
        @Override
        public void apply(ItemSelectionListener listener, Encounter unit) {
            listener.onItemSelected(unit);
        }
    };
    private final ElementAction<ItemSelectionListener> pauseListener = new ElementAction<ItemSelectionListener>() {
        @Override
        public void apply(ItemSelectionListener listener) {
            listener.onReset2();
        }
    };
    private final ElementAction<ItemSelectionListener> resumeListener = new ElementAction<ItemSelectionListener>() {
        @Override
        public void apply(ItemSelectionListener listener) {
            listener.onRefresh();
        }
    };
    private final ElementBiAction<ItemSelectionListener, Encounter> removeListener = new ElementBiAction<ItemSelectionListener, Encounter>() {
        @Override
        public void apply(ItemSelectionListener listener, Encounter unit) {
            listener.onItemLongPressed(unit);
        }
    };

    @Override
    public void onRefresh() {
        forEachAlive(resumeListener);
    }

    @Override
    public void onClose() {
        forEachAlive(detachListener);
    }

    @Override
    public void onItemSelected(Encounter unit) {
        forEachWith(replaceListener, unit);
    }

    @Override
    public void onBack() {
        forEachAlive(attachListener);
    }

    @Override
    public void onItemLongPressed(Encounter unit) {
        forEachWith(removeListener, unit);
    }

    @Override
    public void onReset2() {
        forEachAlive(pauseListener);
    }

    /**
     * onActionStarted is relayed as onItemLongPressed, onClear as onClose and onRefresh2 as
     * onBack, so listeners never receive these three calls under their own names.
     */
    public void onActionStarted(Encounter unit) { onItemLongPressed(unit); }
    public void onClear() { onClose(); }
    public void onRefresh2() { onBack(); }
}
