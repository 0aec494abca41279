/*
 * Collects the arguments for a PermissionRequest, fills any text left unset with string resources,
 * and then builds the request.
 */
package com.valledor;

import android.app.Activity;

import com.dalrodex.jianrpg2.R;

import java.util.List;

public final class PermissionRequestBuilder {
    private final int requestCode;
    private final PermissionHelper helper;
    private final String[] permissions;
    private String rationale;
    private String positiveButtonText;
    private String negativeButtonText;
    private int themeResId = -1;
    private List<ScopedItem> permissionList;
    /**
     * The helper comes from PermissionHelper.forActivity, and its context later supplies the
     * default strings in build.
     */
    public PermissionRequestBuilder(Activity activity, int requestCode,
                                    List<ScopedItem> permissionList,String... perms) {
        this.helper = PermissionHelper.forActivity(activity);
        this.requestCode = requestCode;
        this.permissionList = permissionList;
        this.permissions = perms;
    }

    public PermissionRequestBuilder setRationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    /**
     * Defaults are written back into this builder's fields, so later build calls reuse them.
     * themeResId is passed as -1 unless it was assigned.
     */
    public PermissionRequest build() {
        if (rationale == null) {
            rationale = helper.getContext().getString(R.string.rationale_ask);
        }

        if (positiveButtonText == null) {
            positiveButtonText = helper.getContext().getString(android.R.string.ok);
        }

        if (negativeButtonText == null) {
            negativeButtonText = helper.getContext().getString(android.R.string.cancel);
        }

        return new PermissionRequest(helper, permissions, requestCode,permissionList,
                rationale, positiveButtonText, negativeButtonText,
                themeResId);
    }

}
