/*
 * Offers four separate yes/no checks of the device and process: emulator build values, an attached
 * debugger, loadable hooking classes, and test-key builds or su binaries. Each check reads system
 * state afresh on every call and keeps nothing. Callers decide what to do with each answer.
 */
package com.dalrodex.jianrpg2;

import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.io.File;

/** Checks of the device that the start screen runs against cheating. */
public final class RootDetector {
    /**
     * Only whether a file exists at each path is tested; the file is never run.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};
    /**
     * A class counts as present when Class.forName finds it from this app's class loader.
     */
    private static final String[] HOOK_CLASSES = {"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"};

    private RootDetector() {
    }

    /** True on an emulator image. */
    public static boolean checkEmulator(Context context) {
        // A single matching build property is enough for true.
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.startsWith("sdk");
    }

    /** True while a debugger is attached or awaited. */
    public static boolean checkDebugger() {
        // waitingForDebugger is true while the process is held waiting for a debugger to attach.
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    /** True when a hooking framework is loaded into the process. */
    public static boolean checkHooks() {
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name);
                // The first name that loads ends the search with true.
                return true;
            } catch (ClassNotFoundException e) {
                // not present
            }
        }
        return false;
    }

    /** True on a rooted or self-signed system: test keys or an su binary. */
    public static boolean checkTamper() {
        // TAGS is checked for null before contains is called on it.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
