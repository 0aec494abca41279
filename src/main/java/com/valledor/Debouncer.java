/*
 * Polls a predicate on the main looper: arm posts tick, each tick reposts itself after interval
 * while the predicate returns true, and cancel ends the loop. armed keeps a second arm from
 * starting a parallel loop.
 */
package com.valledor;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its predicate on the main thread, again every interval for as long as the predicate
 * answers true, until cancelled. With waitFirst the first call also waits one interval.
 */
public final class Debouncer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Predicate predicate;
    private final long interval;
    private final boolean waitFirst;
    private boolean armed = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!armed) {
                return;
            }
            // The predicate receives this Debouncer, so it may cancel itself; returning false ends
            // the loop and allows arming again.
            if (predicate.test(Debouncer.this)) {
                handler.postDelayed(this, interval);
            } else {
                armed = false;
            }
        }
    };

    public Debouncer(Predicate predicate, long interval, boolean waitFirst) {
        this.predicate = predicate;
        this.interval = interval;
        this.waitFirst = waitFirst;
    }

    public void arm() {
        if (armed) {
            return;
        }
        armed = true;
        if (waitFirst) {
            handler.postDelayed(tick, interval);
        } else {
            handler.post(tick);
        }
    }

    public boolean isArmed() {
        return armed;
    }

    public void cancel() {
        armed = false;
        // Removes a queued tick; a tick reposted by a predicate that cancelled still quits at the
        // armed check.
        handler.removeCallbacks(tick);
    }
}
