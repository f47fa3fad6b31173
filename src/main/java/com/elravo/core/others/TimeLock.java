/*
 * Unlike ApiLock, there is no unlock, and one static timestamp is shared by every caller of
 * lock().
 */
package com.elravo.core.others;

import android.os.SystemClock;

/**
 * Drops repeats of a key: lock() answers true (busy) when it comes within INTERVAL of the last
 * call that answered false, such as the key-up that follows a handled key-down.
 */
public final class TimeLock {

    static final long INTERVAL = 300L;

    private static long lastTime = -1L;

    private TimeLock() {
    }

    public static synchronized boolean lock() {
        long now = SystemClock.elapsedRealtime();
        // Busy answers don't reset the window: calls at 1000, 1200, 1300 and 1400 ms answer false,
        // true, true, false.
        if (lastTime >= 0 && now >= lastTime && now - lastTime < INTERVAL) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
