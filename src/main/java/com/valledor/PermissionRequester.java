/*
 * Shows the easypermissions rationale dialog through a FragmentManager that each subclass
 * supplies, and skips showing it when one is already on screen.
 */
package com.valledor;

import android.util.Log;

import com.dalrodex.jianrpg2.ItemDescriptor;

import java.util.List;

public abstract class PermissionRequester<T> extends PermissionHelper<T> {

    public PermissionRequester(T target) {
        super(target);
    }

    public abstract androidx.fragment.app.FragmentManager getFragmentManagerHost();

    @Override
    public void showRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, List<com.valledor.ScopedItem> scopedItems, String... perms) {
        // The tag lookup and the show call both use this manager, which is what lets the duplicate
        // check see a dialog shown earlier.
        androidx.fragment.app.FragmentManager fragmentManager = getFragmentManagerHost();
        // A rationale dialog is already showing.
        if (fragmentManager.findFragmentByTag("RationaleDialogFragmentCompat") instanceof pub.devrel.easypermissions.RationaleDialogFragmentCompat) {

            Log.d("BSPermissionsHelper", ItemDescriptor.decodeString("\u001a$)%8k9358(\"2,|-.*;&9%(g|%3?|84$+\"2,|9=?5$2*0.r"));
            return;
        }
        // showAllowingStateLoss commits even after the host has saved its state, so the dialog can
        // still appear late in the lifecycle but may be lost on a restore.
        pub.devrel.easypermissions.RationaleDialogFragmentCompat.newInstance(rationale, positiveButton, negativeButton, theme, requestCode, perms).showAllowingStateLoss(fragmentManager, "RationaleDialogFragmentCompat");
    }
}
