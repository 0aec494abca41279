/*
 * A permission result callback whose only method never returns normally.
 */
package com.valledor;

public class PermissionResultCallback {

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 始终抛出 NullPointerException
        throw null;
    }


}
