/*
 * Thread that polls the start screen every two seconds while it is active, pinging hosts whenever
 * the refresh cooldown has elapsed.
 */
package com.valledor;

import com.dalrodex.jianrpg2.activity.StartScreenActivity;

public class StartScreenWatcher extends Thread {
   public final StartScreenActivity activity;

   public StartScreenWatcher(StartScreenActivity ssa) {
      activity = ssa;
   }

   @Override
   public void run() {
      while (activity.active) {
         if (StartScreenActivity.refreshCooldownElapsed(activity))
            activity.tryPingHosts();
         // An interrupt only cuts the sleep short; the loop ends only when activity.active becomes
         // false.
         try {
            Thread.sleep(2000L);
         } catch (InterruptedException ex) {
         }
      }
   }
}
