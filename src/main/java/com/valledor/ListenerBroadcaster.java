/*
 * Relays each zone callback to all listeners held in the weak observer list. Each public fire
 * method passes a prebuilt callback object and its two arguments to forEachWith2. That callback
 * then calls the same fire method on one listener. The callbacks are created once, so no new
 * object is made per event.
 */
package com.valledor;

/**
 * Passes each call on to every contained {@link ZoneListener}.
 */

public final class ListenerBroadcaster extends WeakObserverList<ZoneListener> implements ZoneListener {

  @Override
  public void fireEvent(ZoneState obj, TileOverlay evt) {
    forEachWith2(eventCallback, obj, evt);
  }

  @Override
  public void fireStart(ZoneState obj, Point pos) {
    forEachWith2(startCallback, obj, pos);
  }

  @Override
  public void fireEnd(ZoneState obj, Point pos) {
    forEachWith2(endCallback, obj, pos);
  }

  /**
   * Created with the broadcaster and reused for every start event; the end and event callbacks
   * follow the same pattern.
   */
  private final ElementTriAction<ZoneListener, ZoneState, Point> startCallback = new ElementTriAction<ZoneListener, ZoneState, Point>() {
    @Override
    public void apply(ZoneListener lst, ZoneState obj, Point pos) {
      lst.fireStart(obj, pos);
    }
  };

  private final ElementTriAction<ZoneListener, ZoneState, Point> endCallback = new ElementTriAction<ZoneListener, ZoneState, Point>() {
    @Override
    public void apply(ZoneListener lst, ZoneState obj, Point pos) {
      lst.fireEnd(obj, pos);
    }
  };

  private final ElementTriAction<ZoneListener, ZoneState, TileOverlay> eventCallback = new ElementTriAction<ZoneListener, ZoneState, TileOverlay>() {
    @Override
    public void apply(ZoneListener lst, ZoneState obj, TileOverlay evt) {
      lst.fireEvent(obj, evt);
    }
  };

}
