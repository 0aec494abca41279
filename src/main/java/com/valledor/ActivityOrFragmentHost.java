package com.valledor;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.List;

public class ActivityOrFragmentHost<T> extends PermissionHelper<T> {

    public ActivityOrFragmentHost(T target) {
        super(target);
    }

    @Override
    public Context getContext2() {
        if (getTarget() instanceof Activity) {
            return (Context) getTarget();
        } else if (getTarget() instanceof Fragment) {
            return ((Fragment) getTarget()).getContext();
        }
        throw new IllegalStateException(StringXor.xorDecode("") + getTarget());
    }

    @Override
    public void requestPermissions(int i, String... strArr) {
        throw new IllegalStateException(StringXor.xorDecode(""));
    }

    @Override
    public boolean hasPermission(String str) {
        return false;
    }

    @Override
    public void showRationale(String str, String str2, String str3, int i, int i2, List<ScopedItem> list, String... strArr) {
        throw new IllegalStateException(RecordStore.decodeText(""));
    }
}
