// Stand-in for the TapTap login SDK (com.taptap.sdk). There is no TapTap service here, so a login
// cannot be made: the call changes nothing and reports that no login took place.
package com.taptap.sdk;

import android.app.Activity;
import android.util.Log;

public final class TapLoginHelper {
    private TapLoginHelper() {
    }

    public static void startTapLogin(Activity activity, String key) {
        Log.w("TapLoginHelper", "TapTap login is not available; no login");
    }
}
