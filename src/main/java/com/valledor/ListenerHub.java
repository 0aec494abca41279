/*
 * Acts as a single listener that fans each incoming event out to every listener the inherited list
 * visits.
 */
package com.valledor;

public final class ListenerHub extends WeakObserverList<EventListener> implements EventListener {
   /**
    * Built once and reused, so no new action object is made for each dispatch.
    */
   private final ElementBiAction<EventListener, GameState> eventDispatch = new ElementBiAction<EventListener, GameState>() {
      @Override
      public void apply(EventListener listener, GameState event) {
         listener.onEvent(event);
      }
   };

   @Override
   public void onEvent(GameState event) {
      this.forEachWith(this.eventDispatch, event);
   }
}
