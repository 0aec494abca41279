/*
 * Fans out floating-text events to the listeners held by WeakObserverList, while being a
 * ProgressListener itself. remove and moveBy are the entry points floating texts call, and they
 * forward to onDone and onProgress. Those hand each listener the event through two dispatch
 * objects that are made once per relay and reused on every call. The int offsets are boxed to
 * Integer for the four-argument action and unboxed when each listener's onProgress runs.
 */
package com.valledor;

/**
 * Passes the steps and the end of each floating text on to every registered ProgressListener; the
 * floating texts report through remove and moveBy.
 */
public final class ProgressRelay extends WeakObserverList<ProgressListener> implements ProgressListener {

    /**
     * Built once per relay, so no dispatch object is made per event.
     */
    private final ElementBiAction<ProgressListener, FloatingText> doneDispatch = new ElementBiAction<ProgressListener, FloatingText>() {
        @Override
        public void apply(ProgressListener listener, FloatingText text) {
            listener.onDone(text);
        }
    };

    private final ElementQuadAction<ProgressListener, FloatingText, Integer, Integer> progressDispatch = new ElementQuadAction<ProgressListener, FloatingText, Integer, Integer>() {
        @Override
        public void apply(ProgressListener listener, FloatingText text, Integer dx, Integer dy) {
            listener.onProgress(text, dx, dy);
        }
    };

    @Override
    public void onDone(FloatingText text) {
        forEachWith(this.doneDispatch, text);
    }

    @Override
    public void onProgress(FloatingText text, int dx, int dy) {
        // Example: moveBy(text, 2, -3) reaches every listener as onProgress(text, 2, -3).
        forEachWith3(this.progressDispatch, text, dx, dy);
    }

    /** The text has ended. */
    public void remove(FloatingText text) {
        onDone(text);
    }

    /** The text moved by (dx, dy) pixels. */
    public void moveBy(FloatingText text, int dx, int dy) {
        onProgress(text, dx, dy);
    }
}
