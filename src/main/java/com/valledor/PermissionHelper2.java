package com.valledor;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

public class PermissionHelper2 extends PermissionRequester<AppCompatActivity> {
    public PermissionHelper2(AppCompatActivity target) {
        super(target);
    }

    @Override
    public Context getContext2() {
        return this.getTarget();
    }

    @Override
    public void requestPermissions(int code, String... permissions) {
        ActivityCompat.requestPermissions(this.getTarget(), permissions, code);
    }

    @Override
    public boolean hasPermission(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this.getTarget(),permission);
    }

    @Override
    public FragmentManager getFragmentManagerHost() {
        return getTarget().getSupportFragmentManager();
    }
}
