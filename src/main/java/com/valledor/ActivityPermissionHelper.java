/*
 * Adapts the generic permission helper to an Activity target. The context, the permission request
 * and the rationale check are handed to ActivityCompat with the held activity, and the rationale
 * dialog is shown through that activity's FragmentManager. Before showing, showRationale looks for
 * a RationaleDialogFragment already attached under the same tag and returns early if one exists,
 * so repeated calls do not stack dialogs.
 */
package com.valledor;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.List;

import pub.devrel.easypermissions.RationaleDialogFragment;

/**
 * Permission helper which uses an {@link Activity} as its target.
 */
public class ActivityPermissionHelper extends PermissionHelper<Activity> {

    public ActivityPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public Context getContext() {
        return getTarget();
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        // The outcome is delivered to the activity's permission-result callback with this same
        // requestCode, which is how the caller matches the answer to the request.
        ActivityCompat.requestPermissions(getTarget(), perms, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getTarget(), perm);
    }

    @Override
    public void showRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, List<ScopedItem> scopedItems, String... perms) {
        FragmentManager fm = getTarget().getFragmentManager();

        // Check if the dialog is already showing
        if (fm.findFragmentByTag("RationaleDialogFragment") instanceof RationaleDialogFragment) {
            Log.d("ActPermissionHelper", GameContext2.decrypt(""));
            return;
        }

        // The tag passed here must match the one looked up above, or the duplicate check would
        // never find the dialog it shows.
        RationaleDialogFragment.newInstance(positiveButton, negativeButton, rationale, theme, requestCode, perms)
                .showAllowingStateLoss(fm, "RationaleDialogFragment");
    }
}
