/*
 * Adapts an AppCompatActivity to PermissionRequester by forwarding every call to the wrapped
 * activity. The activity serves as the context, requests and rationale checks go through
 * ActivityCompat, and fragments come from its support fragment manager. Results reach the
 * activity's onRequestPermissionsResult under the given code.
 */
package com.valledor;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

public class AppCompatActivityPermissionHelper extends PermissionRequester<AppCompatActivity> {
    public AppCompatActivityPermissionHelper(AppCompatActivity target) {
        super(target);
    }

    @Override
    public Context getContext() {
        return this.getTarget();
    }

    @Override
    public void requestPermissions(int code, String... permissions) {
        ActivityCompat.requestPermissions(this.getTarget(), permissions, code);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this.getTarget(),permission);
    }

    @Override
    public FragmentManager getFragmentManagerHost() {
        return getTarget().getSupportFragmentManager();
    }
}
