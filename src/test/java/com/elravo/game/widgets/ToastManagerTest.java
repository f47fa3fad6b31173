/*
 * Sends two toasts through Alerter on one activity and steps Robolectric's main looper clock to
 * check that ToastManager shows them one after the other. ToastManager.obtain returns the
 * activity's manager, whose messageQueue, isBusy and toastRoot are read directly. One 2700 ms step
 * moves from the first toast to the second, and another leaves the manager idle with the root
 * hidden, so each toast finishes within that time.
 */
package com.elravo.game.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * One toast at a time: a toast sent through Alerter while another shows waits in the queue and
 * follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {

    @Test
    public void aQueuedToastFollowsTheShowingOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkinManager.getInstance().prepare(activity);
        Alerter.Builder.toast(activity, "first").build();
        ShadowLooper.idleMainLooper();
        Alerter.Builder.toast(activity, "second").build();
        ShadowLooper.idleMainLooper();
        ToastManager manager = ToastManager.obtain(activity);
        TextView text = activity.findViewById(R.id.noah_game__toast_text);
        assertEquals("first", text.getText().toString());
        // While "first" shows, "second" is the one item waiting in the queue.
        assertEquals(1, manager.messageQueue.size());

        ShadowLooper.idleMainLooper(2700, TimeUnit.MILLISECONDS);
        assertEquals("second", text.getText().toString());
        // Still busy: the second toast is now on screen.
        assertTrue(manager.isBusy);

        ShadowLooper.idleMainLooper(2700, TimeUnit.MILLISECONDS);
        assertFalse(manager.isBusy);
        // With the queue drained the manager is no longer busy and hides the toast root.
        assertEquals(View.GONE, manager.toastRoot.getVisibility());
    }
}
