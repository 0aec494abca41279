/*
 * Carries out a settled idle session. doInBackground replays battle rounds for the minutes since
 * the session began, working on the shared game context, save database and battle forces.
 * onPostExecute then charges the player on the main thread and closes the session. It updates gold
 * and its check text, swaps the 822 and 833 entries, lowers exp and resets its hash, and returns
 * the activity to state 5 with middleAbandon set. The task is started only by
 * FightPayUpdateListener, on the thread pool executor.
 */
package com.valledor;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dalrodex.jianrpg2.ShusanApplication;
import com.dalrodex.jianrpg2.activity.guai;

import java.io.IOException;

public class FightPayTask extends AsyncTask<Void, Void, Void> {
    public final FightPayUpdateListener updateListener;

    public FightPayTask(FightPayUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Runs after the loop. lastSyncMinute is stamped first, which makes FightPayUpdateListener
     * refuse another run for the next 50 minutes.
     */
    @Override
    public void onPostExecute(Void nil) {
        super.onPostExecute(nil);
        long t = System.currentTimeMillis() / 60000;
        guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).lastSyncMinute = (int) t;
        FancyToast.makeFancyToast(updateListener.findListener.payListener.clickListener.adapter.activity, XorDecoderB.decrypt(""), Toast.LENGTH_LONG, 4, true).show();
        // Gold cost is total × the monster's jinbi × 10; for example, 1200 × 3 × 10 = 36000. The
        // adapter's row text shows the same product.
        guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).classSpec.gold = guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).classSpec.gold.minus(updateListener.findListener.payListener.total*updateListener.findListener.payListener.clickListener.adapter.monsters.get(updateListener.findListener.payListener.clickListener.position).getuserjinbi()*10);
        // goldCheck is rebuilt from the new gold value so the two stay paired. Any other gold
        // change needs the same step.
        guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).classSpec.goldCheck = updateListener.findListener.payListener.clickListener.adapter.shortDigest(guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).classSpec.gold.getValue()+"");
        // Takes the 822 entry and gives 833, the reverse of what FightUpdateListener did at the
        // start.
        guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).take(new ItemStack(TraitsInfoPanel.decryptString(""), 822));
        guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).give(new ItemStack(XorDecoderB.decrypt(""), 833));
        guai.saveToSlot(updateListener.findListener.payListener.clickListener.adapter.activity, 0);
        // exp drops by half the total, and expHash is reset to the new value's text right after.
        guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).exp = guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).exp.minus(updateListener.findListener.payListener.half);
        guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).expHash = guai.getPlayer(updateListener.findListener.payListener.clickListener.adapter.activity).exp.getValue()+"";
        updateListener.findListener.payListener.clickListener.adapter.activity.taskIdentity = "";
        // State 5 with its matching token ends the session, so the row stops offering settlement.
        updateListener.findListener.payListener.clickListener.adapter.activity.state = 5;
        updateListener.findListener.payListener.clickListener.adapter.activity.stateToken = updateListener.findListener.payListener.clickListener.adapter.activity.state + "";
        // Keeps FightPayFindListener from settling again until FightPayListener clears it.
        updateListener.findListener.payListener.clickListener.adapter.activity.middleAbandon = true;
        guai.refreshView(updateListener.findListener.payListener.clickListener.adapter.activity);

    }

    /**
     * Runs off the main thread. It only loops, and the player-facing updates wait for
     * onPostExecute.
     */
    @Override
    public Void doInBackground(Void... voids) {
        // Minutes since lastMinute, which FightUpdateListener stored in minutes when the session
        // started.
        long n = ShusanApplication.now() / 60000;
        int min = (int)n - guai.getContext(updateListener.findListener.payListener.clickListener.adapter.activity).save.database.lastMinute;
        // Iterations are rate × minutes, capped at 5201 and then at total. For example, rate 10
        // over 200 minutes gives 2000, which total then limits to 1200.
        int value = updateListener.findListener.payListener.rate * min;
        int cap = 5201;
        value = value > cap?cap:value;
        value = value < updateListener.findListener.payListener.total?value:updateListener.findListener.payListener.total;
        // Each iteration builds a fresh SaveState. Without a loader on the encounter, an iteration
        // does nothing.
        for (int i = 0; i < value; i++) {
            SaveState plan = new SaveState();
            if (updateListener.findListener.payListener.clickListener.encounter.getLoader() != null) {
                int id = guai.getContext(updateListener.findListener.payListener.clickListener.adapter.activity).save.inventory.indexOf(updateListener.findListener.payListener.clickListener.encounter.getSeedText());
                try {
                    // lets the IOException handler compile (runRandomRules declares none)
                    if (false) {
                        throw (IOException) null;
                    }
                    // Above a count of 140000, rules run only when i % 3 == 1. Over 6 iterations
                    // that is twice, at i = 1 and 4.
                    if (updateListener.findListener.payListener.clickListener.encounter.count.getValue() > 140000) {
                        int x = i % 3;
                        if (x == 1) {
                            updateListener.findListener.payListener.clickListener.encounter.getLoader().runRandomRules(plan, guai.getContext(updateListener.findListener.payListener.clickListener.adapter.activity).save.database, id, guai.getContext(updateListener.findListener.payListener.clickListener.adapter.activity));
                        }
                    } else if (updateListener.findListener.payListener.clickListener.encounter.getSeedText().contains(XorDecoderB.decrypt("")) || updateListener.findListener.payListener.clickListener.encounter.getSeedText().contains(TraitsInfoPanel.decryptString("")) || updateListener.findListener.payListener.clickListener.encounter.getSeedText().contains(XorDecoderB.decrypt("")) || updateListener.findListener.payListener.clickListener.encounter.getSeedText().contains(TraitsInfoPanel.decryptString("")) || updateListener.findListener.payListener.clickListener.encounter.count.getValue() > 40000) {
                        int x = i % 2;
                        if (x == 1) {
                            updateListener.findListener.payListener.clickListener.encounter.getLoader().runRandomRules(plan, guai.getContext(updateListener.findListener.payListener.clickListener.adapter.activity).save.database, id, guai.getContext(updateListener.findListener.payListener.clickListener.adapter.activity));
                        }
                    } else {
                        updateListener.findListener.payListener.clickListener.encounter.getLoader().runRandomRules(plan, guai.getContext(updateListener.findListener.payListener.clickListener.adapter.activity).save.database, id, guai.getContext(updateListener.findListener.payListener.clickListener.adapter.activity));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // applyRoot and grantExp run on every iteration with a loader, even when the rules
                // were skipped for that i.
                guai.getContext(updateListener.findListener.payListener.clickListener.adapter.activity).save.database.applyRoot(plan, guai.getContext(updateListener.findListener.payListener.clickListener.adapter.activity));
                guai.getBattle(updateListener.findListener.payListener.clickListener.adapter.activity).forces.grantExp(updateListener.findListener.payListener.clickListener.encounter.getDifficulty());
            }
        }
        return null;
    }
}
