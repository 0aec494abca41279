/*
 * Confirm action for starting a session. It queries the userguaji2023 rows whose ColumnKeys column
 * equals the activity's userId and hands the result to FightFindListener.
 */
package com.valledor;

import android.content.DialogInterface;

import cn.bmob.v3.BmobQuery;

import com.dalrodex.jianrpg2.activity.userguaji2023;

public class FightDialogOkListener implements DialogInterface.OnClickListener {
    public final FightClickListener clickListener;

    public FightDialogOkListener(FightClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BmobQuery<userguaji2023> aquery = new BmobQuery<userguaji2023>();
        aquery.addWhereEqualTo(ColumnKeys.decode(""), clickListener.adapter.activity.userId);
        // The result arrives later in FightFindListener.done. The dialog is dismissed straight
        // away.
        aquery.findObjects(new FightFindListener(this));
        dialog.dismiss();
    }
}
