/*
 * Result of the settlement write. It launches FightPayTask only when all of these hold: no proxy
 * or VPN is found, the application's progress is not 100, no settlement ran in the last 50
 * minutes, the write succeeded, totalText still matches total and an encounter exists.
 */
package com.valledor;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.activity.guai;

public class FightPayUpdateListener extends UpdateListener {
    public final FightPayFindListener findListener;

    public FightPayUpdateListener(FightPayFindListener findListener) {
        this.findListener = findListener;
    }

    @Override
    public void done(BmobException e) {
        // These guards return without any message.
        if (guai.isProxySet(findListener.payListener.clickListener.adapter.activity) || guai.isVpnActive()) {
            return;
        }
        if (ShusanApplication.getInstance().progress.getValue() == 100) {
            return;
        }
        // lastSyncMinute is stamped by FightPayTask. For example, a stamp at minute 1000 blocks
        // through minute 1049, and minute 1050 passes.
        long t = System.currentTimeMillis() / 60000;
        if (guai.getPlayer(findListener.payListener.clickListener.adapter.activity).lastSyncMinute > (int) t - 50) {
            return;
        }
        if (e == null && findListener.payListener.totalText.equals(findListener.payListener.total + "")) {
            // A null encounter skips the task without a message.
            if (findListener.payListener.clickListener.encounter != null) {
                FancyToast.makeFancyToast(findListener.payListener.clickListener.adapter.activity, ToastTexts.decode(""), Toast.LENGTH_LONG, 4, true).show();
                new FightPayTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (e != null) {
            FancyToast.makeFancyToast(findListener.payListener.clickListener.adapter.activity, Animator.decode("") + e.getMessage(), Toast.LENGTH_LONG, 4, true).show();
        }
    }
}
