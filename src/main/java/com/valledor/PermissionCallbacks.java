/*
 * Adds one method, taking the request code, to the EasyPermissions callbacks an implementer must
 * already provide.
 */
package com.valledor;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Told which permissions were granted or denied; the library's rationale dialog reports a refusal
 * through the same two methods.
 */
public interface PermissionCallbacks extends EasyPermissions.PermissionCallbacks {
    void onPermissionRationale(int requestCode);
}
