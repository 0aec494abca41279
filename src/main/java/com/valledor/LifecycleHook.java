package com.valledor;

/** Told when the screen it belongs to starts, stops or pauses (LifecycleDispatcher hands these on). */
public interface LifecycleHook {
    void onStart();

    void onStop();

    void onPause();
}
