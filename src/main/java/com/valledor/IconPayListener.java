/*
 * Confirm action of the icon's settlement dialog. It holds the figures computed in
 * IconClickListener and starts the row lookup for IconPayFindListener. Unlike FightPayListener, it
 * first checks isSaveAllowed.
 */
package com.valledor;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;

import com.dalrodex.jianrpg2.activity.guai;
import com.dalrodex.jianrpg2.activity.userguaji2023;

public class IconPayListener implements DialogInterface.OnClickListener {
    public final IconClickListener clickListener;
    /**
     * total is capped at 5200 upstream. totalText is its text, rechecked in IconPayUpdateListener.
     * half is total / 2, the exp cost.
     */
    public final int total;
    public final String totalText;
    public final int rate;
    public final int half;

    public IconPayListener(IconClickListener clickListener, int total, String totalText, int rate, int half) {
        this.clickListener = clickListener;
        this.total = total;
        this.totalText = totalText;
        this.rate = rate;
        this.half = half;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A refused save check shows a toast and leaves middleAbandon and the dialog as they are.
        if (!guai.isSaveAllowed(clickListener.adapter.activity)) {
            FancyToast.makeFancyToast(clickListener.adapter.activity, AlertDialogBuilder.decode(""), Toast.LENGTH_LONG, 4, true).show();
            return;
        }
        // Cleared so IconPayFindListener may go on. IconPayTask sets it back to true after a
        // completed settlement.
        clickListener.adapter.activity.middleAbandon = false;
        BmobQuery<userguaji2023> aquery = new BmobQuery<userguaji2023>();
        aquery.addWhereEqualTo(ColumnKeys.decode(""), clickListener.adapter.activity.userId);
        aquery.findObjects(new IconPayFindListener(this));
        dialog.dismiss();
    }
}
