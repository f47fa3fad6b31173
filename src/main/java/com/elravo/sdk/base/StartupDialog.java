/*
 * Shows a full-screen black dialog with the app's label in white text, closes it when the player
 * taps it, and then calls the listener. The single static splash field holds the dialog on screen,
 * so ntCloseFlash can dismiss it from any caller. Every new splash first closes any earlier one.
 */
package com.elravo.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The second splash (SPLASH_SECOND=1): a full-screen screen after init that the player taps away.
 */
public class StartupDialog {
    /**
     * Set only after the dialog has been shown, and cleared by ntCloseFlash. It is null whenever
     * no splash is up.
     */
    private static Dialog splash;

    public interface OnClickSplashFinishListener {
        void onClickSplash();
    }

    public static void popStartupSecond(Context ctx, final OnClickSplashFinishListener listener) {
        // A non-Activity context has no UI thread to post to and no window for a dialog. In that
        // case nothing is shown and the listener is never called.
        if (!(ctx instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) ctx;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing first means a second call can't leave the earlier dialog on screen with
                // no reference left to dismiss it.
                ntCloseFlash();
                Dialog d = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                TextView view = new TextView(activity);
                view.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
                view.setTextColor(Color.WHITE);
                view.setBackgroundColor(Color.BLACK);
                view.setGravity(android.view.Gravity.CENTER);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the callback, so the listener runs with no
                        // splash left. With a null listener, the tap only closes the dialog.
                        ntCloseFlash();
                        if (listener != null) {
                            listener.onClickSplash();
                        }
                    }
                });
                d.setContentView(view);
                d.show();
                splash = d;
            }
        });
    }

    /** Closes the splash if it is up. */
    public static void ntCloseFlash() {
        if (splash != null) {
            // The dialog is dismissed only while it is showing. The field is cleared either way,
            // so a later call does nothing.
            if (splash.isShowing()) {
                splash.dismiss();
            }
            splash = null;
        }
    }
}
