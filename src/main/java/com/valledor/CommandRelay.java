/*
 * Broadcasts ActionCallback events to the callbacks held in the inherited WeakObserverList, with
 * the relay acting as a single ActionCallback for whatever raises them. Each of its five callbacks
 * hands its arguments to a prebuilt dispatch field, which calls the same-named method on each held
 * callback. onDrop carries three arguments, so it goes through forEachWith3 with a four-slot
 * action. The other four callbacks use forEachWith2.
 */
package com.valledor;

public final class CommandRelay extends WeakObserverList<ActionCallback> implements ActionCallback {

    private final ElementTriAction<ActionCallback, ZoneState, Encounter> pressDispatch = new ElementTriAction<ActionCallback, ZoneState, Encounter>() {
        @Override
        public void apply(ActionCallback callback, ZoneState zone, Encounter encounter) {
            callback.onPress(zone, encounter);
        }
    };

    private final ElementQuadAction<ActionCallback, ZoneState, Encounter, Animator> dropDispatch = new ElementQuadAction<ActionCallback, ZoneState, Encounter, Animator>() {
        @Override
        public void apply(ActionCallback callback, ZoneState zone, Encounter encounter, Animator animator) {
            callback.onDrop(zone, encounter, animator);
        }
    };

    /**
     * Three fields share this exact generic type. Swapping selectDispatch, hoverDispatch or
     * releaseDispatch in the methods below would still compile and route the point to the wrong
     * callback.
     */
    private final ElementTriAction<ActionCallback, ZoneState, Point> selectDispatch = new ElementTriAction<ActionCallback, ZoneState, Point>() {
        @Override
        public void apply(ActionCallback callback, ZoneState zone, Point point) {
            callback.onSelect(zone, point);
        }
    };

    private final ElementTriAction<ActionCallback, ZoneState, Point> hoverDispatch = new ElementTriAction<ActionCallback, ZoneState, Point>() {
        @Override
        public void apply(ActionCallback callback, ZoneState zone, Point point) {
            callback.onHover(zone, point);
        }
    };

    private final ElementTriAction<ActionCallback, ZoneState, Point> releaseDispatch = new ElementTriAction<ActionCallback, ZoneState, Point>() {
        @Override
        public void apply(ActionCallback callback, ZoneState zone, Point point) {
            callback.onRelease(zone, point);
        }
    };

    @Override
    public void onDrop(ZoneState zone, Encounter encounter, Animator animator) {
        // The animator is passed on as given; the relay itself does nothing with it.
        forEachWith3(this.dropDispatch, zone, encounter, animator);
    }

    @Override
    public void onSelect(ZoneState zone, Point point) {
        forEachWith2(this.selectDispatch, zone, point);
    }

    @Override
    public void onHover(ZoneState zone, Point point) {
        forEachWith2(this.hoverDispatch, zone, point);
    }

    @Override
    public void onRelease(ZoneState zone, Point point) {
        forEachWith2(this.releaseDispatch, zone, point);
    }

    @Override
    public void onPress(ZoneState zone, Encounter encounter) {
        forEachWith2(this.pressDispatch, zone, encounter);
    }
}
