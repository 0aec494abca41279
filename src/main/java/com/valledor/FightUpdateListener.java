/*
 * Result of the write that starts an idle session. On success it marks the activity as running a
 * session for the stored monster id, swaps the 822 and 833 entries, records the start minute and
 * saves. On failure it only shows the error.
 */
package com.valledor;

import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.activity.guai;
import com.dalrodex.jianrpg2.activity.userguaji2023;

public class FightUpdateListener extends UpdateListener {
    public final FightFindListener findListener;
    public final userguaji2023 fj;

    public FightUpdateListener(FightFindListener findListener, userguaji2023 fj) {
        this.findListener = findListener;
        this.fj = fj;
    }

    @Override
    public void done(BmobException e) {
        if (e == null) {
            // taskIdentity comes from the record just written, so it equals the monster id that
            // the adapter and FightClickListener compare against.
            findListener.dialogListener.clickListener.adapter.activity.taskIdentity = fj.getguaijiid();
            // State 100 and its token text are set together, since the settlement check needs
            // both.
            findListener.dialogListener.clickListener.adapter.activity.state = 100;
            findListener.dialogListener.clickListener.adapter.activity.stateToken = findListener.dialogListener.clickListener.adapter.activity.state + "";
            // Gives the 822 entry and takes 833; FightPayTask reverses this.
            guai.getPlayer(findListener.dialogListener.clickListener.adapter.activity).give(new ItemStack(Animator.decode(""), 822));
            guai.getPlayer(findListener.dialogListener.clickListener.adapter.activity).take(new ItemStack(AlertDialogBuilder.decode(""), 833));
            // Start minute from the application clock. FightPayTask counts elapsed minutes from
            // it.
            guai.getContext(findListener.dialogListener.clickListener.adapter.activity).save.database.lastMinute = (int)(ShusanApplication.now() / 60000);
            // Saved to slot 0, then the view is redrawn from the new state.
            guai.saveToSlot(findListener.dialogListener.clickListener.adapter.activity, 0);
            guai.refreshView(findListener.dialogListener.clickListener.adapter.activity);
            FancyToast.makeFancyToast(findListener.dialogListener.clickListener.adapter.activity, Animator.decode(""), Toast.LENGTH_LONG, 4, true).show();
        } else {
            FancyToast.makeFancyToast(findListener.dialogListener.clickListener.adapter.activity, AlertDialogBuilder.decode("") + e.getMessage(), Toast.LENGTH_LONG, 4, true).show();
        }
    }

}
