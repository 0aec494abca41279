/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.valledor;

import android.util.Log;

public final class DebugLog {

    private static final String TAG = "shusanrpg";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

}
