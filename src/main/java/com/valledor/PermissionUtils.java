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
        if (Build.VERSION.SDK_INT < 23) {
            Log.w("", ChunkData.unscramble(""));
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException(GridSize.unscramble(""));
        }
        for (final String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final Activity activity, final String permission, final int requestCode,
                                          final List<ScopedItem> permissionCallbacks,

                                          final String... requirements_) {
        context = activity;

        for (int i_checkNum = 0; i_checkNum < permissionCallbacks.size(); i_checkNum++) {

            boolean alreadyHasPermission = hasPermissions(activity, permissionCallbacks.get(i_checkNum).getName());
            if (alreadyHasPermission) {
                permissionCallbacks.remove(i_checkNum);
                requirements_[i_checkNum].replace(requirements_[i_checkNum], "");
                i_checkNum--;
            }
        }

        PermissionRequestBuilder permissionRequestBuilder = new PermissionRequestBuilder(activity, requestCode, permissionCallbacks, requirements_);
        permissionRequestBuilder.setRationale(permission);

        GroupDefinition request = permissionRequestBuilder.build();
        handleRequest(request);

    }

    public static void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                                  final int[] grantResults, final Object...receivers) {
        // Split the permissions into granted and denied ones

        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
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

        Class clazz = object.getClass();
        if (isProxy) {
            clazz = clazz.getSuperclass();
        }

        // Check all methods for correctly annotated ones.
        while (clazz != null) {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getAnnotation(Timeout.class) != null) {
                    Timeout metadata = method.getAnnotation(Timeout.class);
                    // Check for @Timeout method with matching requestCode annotation
                    if (metadata.timeout() == requestCode) {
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
            return false;
        }
    }

    public static void handleRequest(GroupDefinition definition) {
        String[] names = definition.getNames();
        if (hasPermissions(definition.getOwner().getContext2(), names)) {
            notifyGranted(definition.getOwner().getTarget(),
                    definition.getLevel(),
                    definition.getNames());
        } else {
            definition.getOwner().requestWithRationale(
                    definition.getTitle(),
                    definition.getSubtitle(),
                    definition.getTag(),
                    definition.getCount(),
                    definition.getLevel(),
                    definition.getEntries(),
                    definition.getNames());
        }
    }
}
