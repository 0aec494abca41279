package com.valledor;

import android.content.Context;

public interface ActivityCallbacks {
    Context getContext();
    void showMessage(Encounter encounter, String msg);
    void playSound(String sound);
    void onStart();
    void onStop();
    void onPause();
    void onResume();
    void onCreate();
    void dispose();
    void setOverlay(SaveState m);
    void setScreen(MessageEvent l);
}
