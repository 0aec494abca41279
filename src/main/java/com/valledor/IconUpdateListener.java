/*
 * Result of the write that starts an icon session. On success it records the monster id, sets
 * state 100 with its token, swaps the 822 and 833 entries, stores the start minute, saves slot 0
 * and refreshes the view. On failure it only shows the error.
 */
package com.valledor;

import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.activity.guai;
import com.dalrodex.jianrpg2.activity.userguaji2023;

public class IconUpdateListener extends UpdateListener {
    public final IconFindListener findListener;
    public final userguaji2023 fj;

    public IconUpdateListener(IconFindListener findListener, userguaji2023 fj) {
        this.findListener = findListener;
        this.fj = fj;
    }

    @Override
    public void done(BmobException e) {
        if (e == null) {
            // taskIdentity takes the monster id from the record written, which the settlement
            // check compares against.
            findListener.dialogListener.clickListener.adapter.activity.taskIdentity = fj.getguaijiid();
            guai activity = findListener.dialogListener.clickListener.adapter.activity;
            // State and token change together, as the settlement check requires.
            activity.state = 100;
            activity.stateToken = findListener.dialogListener.clickListener.adapter.activity.state + "";
            // Gives 822 and takes 833; IconPayTask reverses both.
            guai.getPlayer(activity).give(new ItemStack(StatusTexts.decode(""), 822));
            guai.getPlayer(activity).take(new ItemStack(XorText.unscrambleText(""), 833));
            // Start minute from the application clock. IconPayTask measures elapsed minutes from
            // it.
            guai.getContext(activity).save.database.lastMinute = (int)(ShusanApplication.now() / 60000);
            guai.saveToSlot(activity, 0);
            guai.refreshView(activity);
            FancyToast.makeFancyToast(activity, StatusTexts.decode(""), Toast.LENGTH_LONG, 4, true).show();
        } else {
            // On failure nothing local changes.
            FancyToast.makeFancyToast(findListener.dialogListener.clickListener.adapter.activity, XorText.unscrambleText("") + e.getMessage(), Toast.LENGTH_LONG, 4, true).show();
        }
    }

}
