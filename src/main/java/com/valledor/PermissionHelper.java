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

    public abstract Context getContext2();

    public void requestWithRationale(String title, String message,
                                     String yes, int yestext, int no, List<ScopedItem> context, String... perms) {
        if (!hasAnyPermission(perms) && PolicyManager.getInstance().hasAllPermissions(resolveContext(), perms)) {
            requestPermissions(no, perms);
            return;
        }
        showRationale(title, message, yes, yestext, no, context, perms);
    }

    private boolean hasAnyPermission(String... perms) {
        for (String perm : perms) {
            if (hasPermission(perm)) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean hasPermission(String perm);

    public abstract void showRationale(String title, String message,
                                       String yes, int yestext, int no, List<ScopedItem> context, String... perms);

    public abstract void requestPermissions(int no, String... perms);

    public Context resolveContext() {
        if (getTarget() instanceof Activity) {
            return (Context) getTarget();
        } else if (getTarget() instanceof Fragment) {
            return ((Fragment) getTarget()).getContext();
        } else {
            throw new IllegalStateException(ConstantsB.decrypt("")
                    + getTarget());
        }
    }

    public static PermissionHelper<? extends Activity> forActivity(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new ActivityOrFragmentHost<>(activity);
        } else if (activity instanceof AppCompatActivity) {
            return new PermissionHelper2((AppCompatActivity) activity);
        } else {
            return new ActivityPermissionHelper(activity);
        }
    }

    public static PermissionHelper<Fragment> forFragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new ActivityOrFragmentHost<>(fragment);
        } else {
            return new FragmentPermissionHelper(fragment);
        }
    }

}
