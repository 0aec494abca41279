/*
 * Confirm action for starting a session from the icon. It queries userguaji2023 rows whose
 * RuleRunner column equals the activity's userId and passes the result to IconFindListener.
 */
package com.valledor;

import android.content.DialogInterface;

import cn.bmob.v3.BmobQuery;

import com.dalrodex.jianrpg2.activity.userguaji2023;

public class IconDialogOkListener implements DialogInterface.OnClickListener {
    public final IconClickListener clickListener;

    public IconDialogOkListener(IconClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BmobQuery<userguaji2023> aquery = new BmobQuery<userguaji2023>();
        aquery.addWhereEqualTo(RuleRunner.xorDecode(""), clickListener.adapter.activity.userId);
        // The result arrives later in IconFindListener.done. The dialog closes immediately.
        aquery.findObjects(new IconFindListener(this));
        dialog.dismiss();
    }
}
