/*
 * Drives a runtime-permission request for a host object and leaves the context lookup, the
 * rationale check, the rationale display and the actual request to subclasses.
 * requestWithRationale asks straight away only when no permission calls for a rationale and
 * PolicyManager's allPermissionsRequested check passes for the resolved context; otherwise it
 * passes the text and scoped items to showRationale. The static factories pick the subclass by API
 * level and host type, and below Android M they always return LowApiPermissionHelper.
 */
package com.valledor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class PermissionHelper<T> {
    private T target;

    public PermissionHelper(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }

    public abstract Context getContext();

    public void requestWithRationale(String rationale, String positiveButton,
                                     String negativeButton, int theme, int requestCode, List<ScopedItem> scopedItems, String... perms) {
        // shouldShowRationale is evaluated first, so PolicyManager is consulted only when no
        // permission needs a rationale.
        if (!shouldShowRationale(perms) && PolicyManager.getInstance().allPermissionsRequested(resolveContext(), perms)) {
            requestPermissions(requestCode, perms);
            return;
        }
        showRationale(rationale, positiveButton, negativeButton, theme, requestCode, scopedItems, perms);
    }

    private boolean shouldShowRationale(String... perms) {
        for (String perm : perms) {
            // Stops at the first permission that needs a rationale; with no permissions passed,
            // the result is false and the request may go straight through.
            if (shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean shouldShowRequestPermissionRationale(String perm);

    public abstract void showRationale(String rationale, String positiveButton,
                                       String negativeButton, int theme, int requestCode, List<ScopedItem> scopedItems, String... perms);

    public abstract void requestPermissions(int requestCode, String... perms);

    public Context resolveContext() {
        if (getTarget() instanceof Activity) {
            return (Context) getTarget();
        } else if (getTarget() instanceof Fragment) {
            // Fragment.getContext returns null while the fragment is not attached, and that null
            // is passed back to the caller unchanged.
            return ((Fragment) getTarget()).getContext();
        } else {
            throw new IllegalStateException(ConstantsB.decrypt("")
                    + getTarget());
        }
    }

    public static PermissionHelper<? extends Activity> forActivity(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LowApiPermissionHelper<>(activity);
        } else if (activity instanceof AppCompatActivity) {
            return new AppCompatActivityPermissionHelper((AppCompatActivity) activity);
        } else {
            return new ActivityPermissionHelper(activity);
        }
    }

    public static PermissionHelper<Fragment> forFragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LowApiPermissionHelper<>(fragment);
        } else {
            return new FragmentPermissionHelper(fragment);
        }
    }

}
