/*
 * Tests three time-based guards against Robolectric's controlled clock: ApiLock, TimeLock and
 * CustomClickListener. ShadowSystemClock.advanceBy moves the clock they read, so hold times and
 * intervals pass with no real waiting. In these tests lock() returns false when it took a free
 * lock and true when the lock was busy.
 */
package com.elravo.core.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocksTest {

    @Test
    public void apiLockIsBusyUntilUnlockedOrItsHoldTimePasses() {
        // The lock is static, so it is released first in case another test left it held.
        ApiLock.unLock();
        assertFalse(ApiLock.lock());
        assertTrue(ApiLock.lock());
        ApiLock.unLock();
        assertFalse(ApiLock.lock());
        ShadowSystemClock.advanceBy(Duration.ofMillis(ApiLock.HOLD_TIME));
        // Even after HOLD_TIME has passed, the held lock gives false here, the same as it does
        // after an unLock.
        assertFalse(ApiLock.lock());
        ApiLock.unLock();
    }

    @Test
    public void timeLockDropsARepeatWithinItsInterval() {
        // Advancing first makes the test independent of whatever TimeLock recorded earlier.
        ShadowSystemClock.advanceBy(Duration.ofMillis(TimeLock.INTERVAL));
        assertFalse(TimeLock.lock());
        // A second call within INTERVAL is refused.
        assertTrue(TimeLock.lock());
        ShadowSystemClock.advanceBy(Duration.ofMillis(TimeLock.INTERVAL));
        assertFalse(TimeLock.lock());
    }

    @Test
    public void onlyAnUnShiveringListenerDropsADoubleClick() {
        final int[] clicks = new int[2];
        View view = new View(RuntimeEnvironment.getApplication());
        CustomClickListener debounced = new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                clicks[0]++;
            }
        }.setUnShivering();
        CustomClickListener plain = new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                clicks[1]++;
            }
        };
        // Two clicks with no time between them: the debounced listener counts only the first,
        // while the plain one counts both.
        for (int i = 0; i < 2; i++) {
            debounced.onClick(view);
            plain.onClick(view);
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(CustomClickListener.MIN_CLICK_INTERVAL));
        debounced.onClick(view);
        // After MIN_CLICK_INTERVAL the debounced listener accepts a click again, so both counters
        // end at 2.
        assertEquals(2, clicks[0]);
        assertEquals(2, clicks[1]);
    }
}
