/*
 * Binds PermissionRequester to a Fragment: the context is the host activity, permission requests
 * and rationale checks go through the fragment, and the host FragmentManager is the fragment's
 * child manager.
 */
package com.valledor;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentPermissionHelper extends PermissionRequester<Fragment> {
    public FragmentPermissionHelper(Fragment target) {
        super(target);
    }

    @Override
    public Context getContext() {
        // getActivity is null while the fragment is detached, so this context is null then.
        return getTarget().getActivity();
    }

    @Override
    public void requestPermissions(int code, String... permissions) {
        // The fragment takes the permissions first and the code second; the result arrives in the
        // fragment's onRequestPermissionsResult.
        getTarget().requestPermissions(permissions, code);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return getTarget().shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public FragmentManager getFragmentManagerHost() {
        return getTarget().getChildFragmentManager();
    }
}
