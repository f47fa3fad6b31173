/*
 * Process-wide single-flight guard: one static timestamp, shared by every caller and guarded by
 * the class lock.
 */
package com.elravo.core.others;

import android.os.SystemClock;

/**
 * Guards the SDK's public calls against being called again while one is starting. lock() takes
 * the lock and answers false, or answers true (busy) while it is held. It is held until unLock()
 * or until HOLD_TIME has passed, since most calls end in an activity that never releases it.
 */
public final class ApiLock {

    static final long HOLD_TIME = 1000L;

    private static long lockedAt = -1L;

    private ApiLock() {
    }

    public static synchronized boolean lock() {
        long now = SystemClock.elapsedRealtime();
        // A lock older than HOLD_TIME counts as free. Taken at 5000 ms, a call at 5600 is busy,
        // and a call at 6000 takes the lock afresh.
        if (lockedAt >= 0 && now >= lockedAt && now - lockedAt < HOLD_TIME) {
            return true;
        }
        lockedAt = now;
        return false;
    }

    public static synchronized void unLock() {
        // -1 marks the lock as free.
        lockedAt = -1L;
    }
}
