/*
 * Subclasses put their work in onCustomClick, and onClick decides whether to pass each click on;
 * the debounce state belongs to each listener instance.
 */
package com.elravo.core.others;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener whose work goes in onCustomClick. After setUnShivering, a click that comes within
 * MIN_CLICK_INTERVAL of the last accepted one is dropped, so a shaky double tap acts once.
 */
public abstract class CustomClickListener implements View.OnClickListener {

    static final long MIN_CLICK_INTERVAL = 500L;

    private boolean unShivering;

    /**
     * -1 means no click has been accepted yet.
     */
    private long lastClickTime = -1L;

    protected abstract void onCustomClick(View v);

    public CustomClickListener setUnShivering() {
        this.unShivering = true;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (unShivering) {
            long now = SystemClock.elapsedRealtime();
            // A dropped click does not move lastClickTime. Clicks at 1000, 1300 and 1600 ms run
            // the first and the third, since 1600 - 1000 = 600 is not under 500.
            if (lastClickTime >= 0 && now >= lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL) {
                return;
            }
            lastClickTime = now;
        }
        onCustomClick(v);
    }
}
