/*
 * Receives the lookup for starting a session. When exactly one row matches, it overwrites that row
 * with a record for the tapped monster: the old userexp, marker 100, and the server time as both
 * start and end. The same time is stored locally as start and end, so the period shown and checked
 * elsewhere restarts at zero. FightUpdateListener handles the write's result.
 */
package com.valledor;

import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.dalrodex.jianrpg2.activity.guai;
import com.dalrodex.jianrpg2.activity.userguaji2023;

import java.util.List;

public class FightFindListener extends FindListener<userguaji2023> {
    public final FightDialogOkListener dialogListener;

    public FightFindListener(FightDialogOkListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void done(List<userguaji2023> list, BmobException e) {
        // A lookup error is dropped without any message.
        if (e == null) {
            // Zero or several rows show a toast and nothing is written.
            if (list.size() == 1) {
                userguaji2023 sj = new userguaji2023();
                // The fresh object is replaced at once; only list.get(0) is used, for its userexp
                // and objectId.
                sj = list.get(0);
                userguaji2023 fj = new userguaji2023();
                fj.setUserid(dialogListener.clickListener.adapter.activity.userId);
                fj.setguaijiid(dialogListener.clickListener.adapter.monsters.get(dialogListener.clickListener.position).getUserid());
                fj.setuserexp(sj.getuserexp());
                fj.setguajizhong(100);
                // With a server time of 0 or less, neither the local times nor the row change.
                if (guai.getServerTime(dialogListener.clickListener.adapter.activity) > 0) {
                    fj.setstime(guai.getServerTime(dialogListener.clickListener.adapter.activity));
                    fj.setetime(guai.getServerTime(dialogListener.clickListener.adapter.activity));
                    guai.setStartTime(dialogListener.clickListener.adapter.activity, guai.getServerTime(dialogListener.clickListener.adapter.activity));
                    guai.setEndTime(dialogListener.clickListener.adapter.activity, guai.getServerTime(dialogListener.clickListener.adapter.activity));
                }
                if (guai.getServerTime(dialogListener.clickListener.adapter.activity) > 0) {
                    fj.update(sj.getObjectId(), new FightUpdateListener(this, fj));
                }
            } else {
                FancyToast.makeFancyToast(dialogListener.clickListener.adapter.activity, ToastTexts.decode(""), Toast.LENGTH_SHORT, 4, true).show();
            }
        }
    }
}
