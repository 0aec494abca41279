/*
 * Checks and requests Android runtime permissions and sends results to listener objects.
 * requestPermissions drops entries that are already granted, then builds a PermissionRequest.
 * handleRequest either reports an all-granted result at once or asks the helper to request the
 * permissions with a rationale. onRequestPermissionsResult splits the results, notifies
 * PermissionCallbacks receivers, and records denials in PolicyManager. When every permission is
 * granted, it also calls each receiver's no-argument methods whose Timeout annotation matches the
 * request code, found by reflection.
 */
package com.valledor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dalrodex.jianrpg2.ShusanApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private static Context context;

    public static boolean hasPermissions(final Context context, final String... permissions) {
        // Runtime permissions begin at API 23, so older versions count as granted after a warning
        // is logged.
        if (Build.VERSION.SDK_INT < 23) {
            Log.w("", ChunkData.unscramble(""));
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException(GridSize.unscramble(""));
        }
        // An empty permission list passes through to true. Any single ungranted permission returns
        // false at once.
        for (final String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Activity activity, final String rationale, final int requestCode,
                                          final List<ScopedItem> scopedItems,

                                          final String... perms) {
        // Holds the activity in a static field that outlives this call.
        context = activity;

        for (int i = 0; i < scopedItems.size(); i++) {

            boolean alreadyHasPermission = hasPermissions(activity, scopedItems.get(i).getName());
            if (alreadyHasPermission) {
                // The index is stepped back after a removal so the element that moves into slot i
                // is still checked.
                scopedItems.remove(i);
                perms[i].replace(perms[i], "");
                i--;
            }
        }

        // Only scopedItems is filtered; perms reaches the builder with its length unchanged.
        PermissionRequestBuilder permissionRequestBuilder = new PermissionRequestBuilder(activity, requestCode, scopedItems, perms);
        permissionRequestBuilder.setRationale(rationale);

        PermissionRequest request = permissionRequestBuilder.build();
        handleRequest(request);

    }

    public static void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                                  final int[] grantResults, final Object...receivers) {
        // Split the permissions into granted and denied ones

        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        // grantResults must be at least as long as permissions, since both share the index i.
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // Report granted permissions, if any.
        for (Object o : receivers) {
            // Each receiver is handled on its own, so with several PermissionCallbacks receivers
            // the denied permissions are marked once per receiver.
            if (!granted.isEmpty()) {
                // Notify callbacks
                if (o instanceof PermissionCallbacks) {
                    ((PermissionCallbacks) o).onPermissionsGranted(requestCode, granted);
                }
            }

            // Report denied permissions, if any.
            if (!denied.isEmpty()) {
                if (o instanceof PermissionCallbacks) {
                    for(int i_perm = 0; i_perm < denied.size(); i_perm++){
                        PolicyManager.getInstance().markPermissionRequested(ShusanApplication.getInstance(), denied.get(i_perm));
                    }
                    ((PermissionCallbacks) o).onPermissionsDenied(requestCode, denied);
                }
            }

            // If 100% successful, call annotated methods
            if (!granted.isEmpty() && denied.isEmpty()) {
                    invokeAnnotated(o, requestCode);
            }
        }
    }

    private static void notifyGranted(Object target, int requestCode, String[] requestPermissions) {
        // Builds an all-granted result array so that an already granted request follows the same
        // reporting path as a real result.
        int[] localGrantResults = new int[requestPermissions.length];
        for (int i = 0; i < requestPermissions.length; i++) {
            localGrantResults[i] = PackageManager.PERMISSION_GRANTED;
        }
        onRequestPermissionsResult(requestCode, requestPermissions, localGrantResults, target);
    }

    private static void invokeAnnotated(Object object, int requestCode) {
        // Check if we are dealing with a proxy object
        // and get the superclass in this case.
        boolean isProxy = isProxyObject(object);

        // For a proxy, the search starts at the superclass that declares the annotated methods.
        Class clazz = object.getClass();
        if (isProxy) {
            clazz = clazz.getSuperclass();
        }

        // Check all methods for correctly annotated ones.
        while (clazz != null) {
            // getDeclaredMethods includes private methods, so setAccessible is needed before
            // invoke. The loop climbs every superclass up to Object, invoking all matching
            // methods.
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getAnnotation(Timeout.class) != null) {
                    Timeout metadata = method.getAnnotation(Timeout.class);
                    // Check for @Timeout method with matching requestCode annotation
                    if (metadata.timeout() == requestCode) {
                        // A matching method that takes parameters throws instead of being skipped.
                        // Reflection failures in a method with no parameters are only logged.
                        if (method.getParameterTypes().length > 0) {
                            throw new RuntimeException(ChunkData.unscramble("") + method.getName() + GridSize.unscramble(""));
                        }
                        try {
                            if (!method.isAccessible()) {
                                method.setAccessible(true);
                            }
                            method.invoke(object);
                        } catch (IllegalAccessException ex) {
                            Log.e("", ChunkData.unscramble(""), ex);
                        } catch (InvocationTargetException ex) {
                            Log.e("", GridSize.unscramble(""), ex);
                        }
                    }
                }
            }
            // Move to superclass
            clazz = clazz.getSuperclass();
        }

    }

    private static boolean isProxyObject(Object object) {
        // Only a class with the expected name suffix is checked against the proxy type
        if (!object.getClass().getSimpleName().endsWith(ChunkData.unscramble(""))) {
            return false;
        }

        try {
            Class proxyClazz = Class.forName(GridSize.unscramble(""));
            return proxyClazz.isInstance(object);
        } catch (ClassNotFoundException ignore) {
            // If the proxy class cannot be found, the object is not treated as a proxy.
            return false;
        }
    }

    public static void handleRequest(PermissionRequest request) {
        String[] perms = request.getPerms();
        // Checks the request's full perms array against the helper's context.
        if (hasPermissions(request.getHelper().getContext(), perms)) {
            notifyGranted(request.getHelper().getTarget(),
                    request.getRequestCode(),
                    request.getPerms());
        } else {
            request.getHelper().requestWithRationale(
                    request.getRationale(),
                    request.getPositiveButtonText(),
                    request.getNegativeButtonText(),
                    request.getTheme(),
                    request.getRequestCode(),
                    request.getEntries(),
                    request.getPerms());
        }
    }
}
