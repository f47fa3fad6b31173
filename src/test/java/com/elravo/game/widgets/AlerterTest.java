/*
 * Shows ApiErrors through Alerter.Builder.fromApiError on a Robolectric Activity and counts
 * DismissListener calls in dismissed. setUp inits SkinManager on the activity before any alert is
 * built. The dialog case reads Robolectric's latest-dialog shadow and taps its confirm button; the
 * toast case idles the main looper before finding the toast view in the activity.
 */
package com.elravo.game.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.elravo.core.model.AlertType;
import com.elravo.core.model.ApiError;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * An ApiError shown the way its alertType says: a dialog that reports its dismissal on confirm,
 * or a toast (and no alert at all) that reports it at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AlerterTest {
    private Activity activity;
    /**
     * Starts at zero in each test, since JUnit 4 makes a new instance per test method.
     */
    private int dismissed;
    private final Alerter.DismissListener listener = new Alerter.DismissListener() {
        @Override
        public void onDismiss() {
            dismissed++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As NoahGameActivity does before its flows alert.
        SkinManager.getInstance().init(activity, null);
    }

    @Test
    public void dialogErrorWaitsForConfirm() {
        // Every case uses code 10004; only the AlertType decides how the error is shown.
        Alerter.Builder.fromApiError(activity, new ApiError(10004, "Network down", 0, AlertType.DIALOG, null, null), listener).build();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network down", ((TextView) dialog.findViewById(R.id.noah_game__aas_alert_message)).getText().toString());
        assertEquals(0, dismissed);

        // Confirm both closes the dialog and calls onDismiss exactly once.
        dialog.findViewById(R.id.noah_game__positive_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed);
    }

    @Test
    public void toastAndSilentErrorsDismissAtOnce() {
        Alerter.Builder.fromApiError(activity, new ApiError(10004, "Try later", 0, AlertType.TOAST, null, null), listener).build();
        // The toast is shown through the main looper, so it is idled before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, dismissed);
        assertEquals("Try later", ((TextView) activity.findViewById(R.id.noah_game__toast_text)).getText().toString());

        // NO_ALERTER calls onDismiss during build with no idle and opens no dialog, so dismissed
        // goes from 1 to 2 and the latest dialog stays null.
        Alerter.Builder.fromApiError(activity, new ApiError(10004, "Quiet", 0, AlertType.NO_ALERTER, null, null), listener).build();
        assertEquals(2, dismissed);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
