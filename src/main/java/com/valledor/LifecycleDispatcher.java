/*
 * Relays lifecycle calls to registered LifecycleHook entries: each of onStart, onStop and onPause
 * passes the inherited forEachAlive a prebuilt action that calls the matching method on each hook
 * it is given. The dispatcher is itself a LifecycleHook, so it can be registered like any other
 * hook.
 */
package com.valledor;

public final class LifecycleDispatcher extends WeakObserverList<LifecycleHook> implements
      LifecycleHook {

   /**
    * The actions are created once as fields, so each dispatch reuses the same instance instead of
    * allocating a new one.
    */
   private final ElementAction<LifecycleHook> startedNotifier = new ElementAction<LifecycleHook>() {
      @Override
      public void apply(LifecycleHook target) {
         target.onStart();
      }
   };
   private final ElementAction<LifecycleHook> stoppedNotifier = new ElementAction<LifecycleHook>() {
      @Override
      public void apply(LifecycleHook target) {
         target.onStop();
      }
   };
   private final ElementAction<LifecycleHook> pausedNotifier = new ElementAction<LifecycleHook>() {
      @Override
      public void apply(LifecycleHook target) {
         target.onPause();
      }
   };

   @Override
   public void onStart() {
      forEachAlive(startedNotifier);
   }

   @Override
   public void onStop() {
      forEachAlive(stoppedNotifier);
   }

   @Override
   public void onPause() {
      forEachAlive(pausedNotifier);
   }
}
