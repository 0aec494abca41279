/*
 * Reads ANDROID_ID from Settings.Secure through the context's ContentResolver; the private
 * constructor keeps the class static-only.
 */
package com.valledor;

import android.content.Context;
import android.provider.Settings;

/** What the game reads about the device it runs on. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /** The device's own id (Android id), or null when the system has none. */
    public static String getSerial(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
