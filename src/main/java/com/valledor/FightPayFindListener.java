/*
 * Receives the lookup for settling a session. If every guard passes, it writes the settlement to
 * the single matching row. The write clears the monster id, sets marker 2, resets start and end to
 * the server time, and raises num by the total reward. FightPayUpdateListener handles the write's
 * result.
 */
package com.valledor;

import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.activity.guai;
import com.dalrodex.jianrpg2.activity.userguaji2023;

import java.util.List;

public class FightPayFindListener extends FindListener<userguaji2023> {
    public final FightPayListener payListener;

    public FightPayFindListener(FightPayListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public void done(List<userguaji2023> list, BmobException e) {
        if (e == null) {
            // Exactly one row is required; otherwise a toast is shown.
            if (list.size() == 1) {
                // These guards return silently. They cover: no application clock, a settlement
                // already finished since the last confirm (middleAbandon), or a server time text
                // that no longer equals the numeric server time.
                if (ShusanApplication.now() <= 0) {
                    return;
                }
                if (payListener.clickListener.adapter.activity.middleAbandon) {
                    return;
                }
                if (!guai.getServerTimeText(payListener.clickListener.adapter.activity).equals(guai.getServerTime(payListener.clickListener.adapter.activity) + "")) {
                    return;
                }
                userguaji2023 sj = new userguaji2023();
                sj = list.get(0);
                userguaji2023 fj = new userguaji2023();
                fj.setUserid(payListener.clickListener.adapter.activity.userId);
                fj.setguaijiid("");
                fj.setuserexp(sj.getuserexp());
                fj.setguajizhong(2);
                if (guai.getServerTime(payListener.clickListener.adapter.activity) > 0) {
                    fj.setstime(guai.getServerTime(payListener.clickListener.adapter.activity));
                    fj.setetime(guai.getServerTime(payListener.clickListener.adapter.activity));
                    guai.setStartTime(payListener.clickListener.adapter.activity, guai.getServerTime(payListener.clickListener.adapter.activity));
                    guai.setEndTime(payListener.clickListener.adapter.activity, guai.getServerTime(payListener.clickListener.adapter.activity));
                    // num grows by total. For example, a stored 3000 plus a total of 1200 gives
                    // 4200. It is set only when a server time exists.
                    fj.setnum(sj.getnum() + payListener.total);
                }
                // Without a server time no update is sent, so the settlement ends here.
                if (guai.getServerTime(payListener.clickListener.adapter.activity) > 0) {
                    fj.update(sj.getObjectId(), new FightPayUpdateListener(this));
                }
            } else {
                Toast.makeText(payListener.clickListener.adapter.activity, TraitsInfoPanel.decryptString(""), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
