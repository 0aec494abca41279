/*
 * Once the task finishes, it starts the start screen's periodic refresh and sends one ping.
 * onPostExecute runs on the main thread after doInBackground returns.
 */
package com.valledor;

import android.os.AsyncTask;
import android.os.Message;

import com.dalrodex.jianrpg2.activity.StartScreenActivity;

import java.util.TimerTask;

public class StartupTask
        extends AsyncTask<String, String, String>
{
    public final StartScreenActivity activity;

    public StartupTask(StartScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public String doInBackground(String... params)
    {
        return null;
    }

    @Override
    public void onPostExecute(String result)
    {
        // The task must be stored before the schedule call below, which reads it back through
        // getTimerTask.
        StartScreenActivity.setTimerTask
                (
                        activity,
                        new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                // The timer runs on its own thread, so it posts message 1 to the
                                // handler rather than touching the activity directly.
                                Message msg = new Message();
                                msg.what = 1;
                                activity.refreshHandler.sendMessage(msg);
                            }
                        }
                );

        // Runs with no initial delay and then every 2000 ms. Timer.schedule throws
        // IllegalStateException if this task or timer was already scheduled or cancelled.
        StartScreenActivity.getTimer(activity)
                .schedule(StartScreenActivity.getTimerTask(activity), 0L, 2000L);
        activity.pingHandler
                .sendEmptyMessage
                        (
                                2
                        );
    }
}
