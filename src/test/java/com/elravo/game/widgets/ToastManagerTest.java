package com.elravo.game.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
 * One toast at a time: a toast sent while another shows waits in the queue and follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {

    @Test
    public void aQueuedToastFollowsTheShowingOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkinManager.getInstance().prepare(activity);
        ToastManager manager = ToastManager.obtain(activity);
        TextView text = activity.findViewById(R.id.noah_game__toast_text);

        manager.showMessage(new ToastManager.ToastMessage("first"));
        manager.messageQueue.add(new ToastManager.ToastMessage("second"));
        ShadowLooper.idleMainLooper();
        assertSame(manager, ToastManager.obtain(activity));
        assertEquals("first", text.getText().toString());

        ShadowLooper.idleMainLooper(2700, TimeUnit.MILLISECONDS);
        assertEquals("second", text.getText().toString());
        assertTrue(manager.isBusy);

        ShadowLooper.idleMainLooper(2700, TimeUnit.MILLISECONDS);
        assertFalse(manager.isBusy);
        assertEquals(View.GONE, manager.toastRoot.getVisibility());
    }
}
