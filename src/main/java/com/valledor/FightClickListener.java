/*
 * Handles a tap on a monster row's text. After clock checks it opens one of two dialogs: one that
 * settles a finished idle session, or one that starts a new session. Settling is offered only when
 * all of these hold: the activity's state is 100 and its stateToken agrees, the session belongs to
 * this row's monster, and the period is at least 60. The reward figures then go to
 * FightPayListener. Otherwise, when no session is running, confirming the dialog hands control to
 * FightDialogOkListener. The adapter, row position, power score and Encounter travel unchanged
 * down either listener chain.
 */
package com.valledor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.activity.guai;

public class FightClickListener implements View.OnClickListener {
    /**
     * Source of the activity and the monster list. position indexes adapter.monsters and is read
     * again later in the chain, so it must still point at the same monster then.
     */
    public final MonsterListAdapter adapter;
    public final int position;
    /**
     * Score from the adapter's estimateScore. It is divided by 15 to give the per-unit rate.
     */
    public final int power;
    public final Encounter encounter;

    public FightClickListener(MonsterListAdapter adapter, int position, int power, Encounter encounter) {
        this.adapter = adapter;
        this.position = position;
        this.power = power;
        this.encounter = encounter;
    }

    /**
     * Each early return only shows a toast and leaves the activity unchanged. Only the two dialogs
     * lead further.
     */
    @Override
    public void onClick(View v) {
        if (!guai.isRefreshAllowed(adapter.activity)) {
            FancyToast.makeFancyToast(adapter.activity, MapEntity.decrypt(""), Toast.LENGTH_LONG, 4, true).show();
            return;
        }
        // Local clock in whole minutes. The server value is divided by 60, so it is read as
        // seconds, and a drift of more than 10 minutes in either direction stops here.
        long t = System.currentTimeMillis() / 60000;
        long spl = (t - (guai.getServerTime(adapter.activity) / 60));
        if (Math.abs(spl) > 10) {
            FancyToast.makeFancyToast(adapter.activity, XorText.unscrambleText(""), Toast.LENGTH_LONG, 4, true).show();
            return;
        }
        AlertDialog.Builder ad = new AlertDialog.Builder(adapter.activity);
        long end = guai.getGuajiEnd(adapter.activity);
        long start = guai.getGuajiStart(adapter.activity);
        // The start-to-end gap divided by 60. For example, a gap of 7200 gives a period of 120.
        int period = (int) (end - start) / 60;
        String st = adapter.activity.stateToken;
        String stat2 = adapter.activity.state + "";
        // stateToken must equal the text form of state, so everywhere these two are written they
        // are written together.
        if (st.equals(stat2) && adapter.activity.state == 100 && adapter.activity.taskIdentity.equals(adapter.monsters.get(position).getUserid()) && period >= 60) {
            // The 822 entry is given when a session starts and taken on settlement. While it is
            // held, this block is skipped and the state-100 toast below is shown.
            boolean yts = guai.getPlayer(adapter.activity).hasFlag(MapEntity.decrypt(""), 822);
            if (!yts) {
                // Example: power 150 gives rate 10. A period of 120 then gives 1200, under the
                // 5200 cap, and a cost of 600 exp that the player must have.
                int rate = power / 15;
                if (guai.getPlayer(adapter.activity).classSpec.countOf(XorText.unscrambleText("")) >= 1) {
                    rate += guai.getPlayer(adapter.activity).classSpec.countOf(MapEntity.decrypt(""));
                }
                if (rate > 12) {
                    rate = 12;
                }
                int gj_exp = rate * period;
                if (gj_exp > 5200) {
                    gj_exp = 5200;
                }
                int jb_num = gj_exp / 2;
                if (guai.getPlayer(adapter.activity).exp.getValue() < jb_num) {
                    FancyToast.makeFancyToast(adapter.activity, XorText.unscrambleText(""), Toast.LENGTH_LONG, 4, true).show();
                    return;
                }
                String da = gj_exp + "";
                ad.setTitle(MapEntity.decrypt(""));
                ad.setPositiveButton(XorText.unscrambleText(""), new FightPayListener(this, gj_exp, da, rate, jb_num));
                ad.setNegativeButton(MapEntity.decrypt(""), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
                adapter.activity.dialogShowing = true;
                ad.create().show();
                return;
            }
        }
        // Reached when a session runs but cannot be settled here: another monster's session, a
        // period under 60, a token mismatch or the 822 entry held.
        if(adapter.activity.state==100){
            FancyToast.makeFancyToast(adapter.activity, XorText.unscrambleText(""), Toast.LENGTH_LONG, 4, true).show();
            return;
        }
        // A non-positive application clock blocks starting a session.
        if (ShusanApplication.now() <= 0) {
            FancyToast.makeFancyToast(adapter.activity, MapEntity.decrypt(""), Toast.LENGTH_LONG, 4, true).show();
            return;
        }
        ad.setTitle(XorText.unscrambleText(""));
        // Confirming starts the row lookup in FightDialogOkListener.
        ad.setPositiveButton(MapEntity.decrypt(""), new FightDialogOkListener(this));
        ad.setNegativeButton(XorText.unscrambleText(""), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                return;
            }
        });
        adapter.activity.dialogShowing = true;
        ad.create().show();
    }
}
