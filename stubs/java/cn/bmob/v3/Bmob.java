// Stand-in for the Bmob cloud SDK's Bmob class (cn.bmob.v3), which is not on Maven Central: the in-memory
// cloud of BmobWrapper needs no app key or domain; the server time is this machine's clock.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.QueryListener;

public final class Bmob {
    private Bmob() {
    }

    /** The cloud is in memory: there is no application to sign in to. */
    public static void initialize(Context context, String appKey) {
        BmobWrapper.getInstance();
    }

    /** The cloud is in memory: there is no domain to reach. */
    public static void resetDomain(String domain) {
    }

    /** The server's time in seconds: this machine's clock. */
    public static void getServerTime(final QueryListener<Long> listener) {
        final long seconds = System.currentTimeMillis() / 1000;
        BmobWrapper.getInstance().post(new Runnable() {
            public void run() {
                listener.done(seconds, null);
            }
        });
    }
}
