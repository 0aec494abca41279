package com.valledor;

public final class LifecycleDispatcher extends WeakObserverList<LifecycleHook> implements
      LifecycleHook {

   private final Binder2<LifecycleHook> startedNotifier = new Binder2<LifecycleHook>() {
      @Override
      public void bind(LifecycleHook target) {
         target.onStart();
      }
   };
   private final Binder2<LifecycleHook> stoppedNotifier = new Binder2<LifecycleHook>() {
      @Override
      public void bind(LifecycleHook target) {
         target.onStop();
      }
   };
   private final Binder2<LifecycleHook> pausedNotifier = new Binder2<LifecycleHook>() {
      @Override
      public void bind(LifecycleHook target) {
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
