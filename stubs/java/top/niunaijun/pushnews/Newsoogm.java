// Stand-in for top.niunaijun.pushnews.Newsoogm, an outside library called once at the start of
// StartScreenActivity.onCreate; it is not available here, so the call does nothing.
package top.niunaijun.pushnews;

import android.app.Activity;

public final class Newsoogm {
    private Newsoogm() {
    }

    public static void supoortsystem(Activity activity) {
    }
}
