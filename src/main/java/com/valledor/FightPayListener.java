/*
 * Confirm action of the settlement dialog. It holds the figures FightClickListener worked out and
 * starts the row lookup that leads to FightPayFindListener.
 */
package com.valledor;

import android.content.DialogInterface;

import cn.bmob.v3.BmobQuery;

import com.dalrodex.jianrpg2.activity.userguaji2023;

public class FightPayListener implements DialogInterface.OnClickListener {
    public final FightClickListener clickListener;
    /**
     * total is capped at 5200 upstream. totalText is its string form, compared with it again in
     * FightPayUpdateListener. half is the exp cost, total / 2.
     */
    public final int total;
    public final String totalText;
    public final int rate;
    public final int half;

    public FightPayListener(FightClickListener clickListener, int total, String totalText, int rate, int half) {
        this.clickListener = clickListener;
        this.total = total;
        this.totalText = totalText;
        this.rate = rate;
        this.half = half;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared before the query so FightPayFindListener may go on. FightPayTask sets it back to
        // true once a settlement completes.
        clickListener.adapter.activity.middleAbandon = false;
        BmobQuery<userguaji2023> aquery = new BmobQuery<userguaji2023>();
        aquery.addWhereEqualTo(JsonArrayParser.decode(""), clickListener.adapter.activity.userId);
        aquery.findObjects(new FightPayFindListener(this));
        dialog.dismiss();
    }
}
