/*
 * On each timer run, sends a message with what = 1 to the activity's handler, moving the work onto
 * that handler's thread.
 */
package com.valledor;

import android.os.Message;

import com.dalrodex.jianrpg2.activity.MainActivity;

import java.util.TimerTask;

public class RefreshTask extends TimerTask {
    public final MainActivity activity;

    public RefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // 发送消息
        Message message = new Message();
        message.what = 1;
        activity.handler.sendMessage(message);
    }
}
