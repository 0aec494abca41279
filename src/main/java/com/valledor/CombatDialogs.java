package com.valledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalrodex.jianrpg2.R;

/** The game's dialogs that several screens open. */
public final class CombatDialogs {
    private CombatDialogs() {
    }

    /** Opens the save slots in load mode; the chosen slot comes back as request 9's result. */
    public static void showLoadDialog(Activity activity) {
        Intent intent = new Intent().setClassName(activity, "com.dalrodex.jianrpg2.activity.LoadSaveActivity");
        activity.startActivityForResult(intent, 9);
    }

    /** Tells that this version of the game is new on the device. */
    public static void showWarningDialog(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.version_notice, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
