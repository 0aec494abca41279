/*
 * A PermissionHelper whose target cannot request permissions at runtime. It finds a Context from
 * an Activity or Fragment target and never asks for a rationale. requestPermissions and
 * showRationale both throw IllegalStateException.
 */
package com.valledor;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.List;

public class LowApiPermissionHelper<T> extends PermissionHelper<T> {

    public LowApiPermissionHelper(T target) {
        super(target);
    }

    @Override
    public Context getContext() {
        // An Activity is itself a Context. A Fragment gives its own context, which is null when
        // the fragment is not attached. Any other target throws, with the target appended to the
        // message.
        if (getTarget() instanceof Activity) {
            return (Context) getTarget();
        } else if (getTarget() instanceof Fragment) {
            return ((Fragment) getTarget()).getContext();
        }
        throw new IllegalStateException(StringXor.xorDecode("") + getTarget());
    }

    @Override
    public void requestPermissions(int requestCode, String... perms) {
        throw new IllegalStateException(StringXor.xorDecode(""));
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        return false;
    }

    @Override
    public void showRationale(String rationale, String positiveButton, String negativeButton, int theme, int requestCode, List<ScopedItem> scopedItems, String... perms) {
        throw new IllegalStateException(RecordStore.decodeText(""));
    }
}
