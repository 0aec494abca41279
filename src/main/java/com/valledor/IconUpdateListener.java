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
            findListener.dialogListener.clickListener.adapter.activity.taskIdentity = fj.getguaijiid();
            guai activity80 = findListener.dialogListener.clickListener.adapter.activity;
            activity80.state = 100;
            activity80.stateToken = findListener.dialogListener.clickListener.adapter.activity.state + "";
            guai.getPlayer(activity80).give(new ItemStack(StatusTexts.decode(""), 822));
            guai.getPlayer(activity80).take(new ItemStack(XorText.unscrambleText(""), 833));
            guai.getContext(activity80).save.database.lastMinute = (int)(ShusanApplication.now() / 60000);
            guai.saveToSlot(activity80, 0);
            guai.refreshView(activity80);
            FancyToast.makeFancyToast(activity80, StatusTexts.decode(""), Toast.LENGTH_LONG, 4, true).show();
        } else {
            FancyToast.makeFancyToast(findListener.dialogListener.clickListener.adapter.activity, XorText.unscrambleText("") + e.getMessage(), Toast.LENGTH_LONG, 4, true).show();
        }
    }

}
