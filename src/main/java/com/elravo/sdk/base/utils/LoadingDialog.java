/*
 * Holds one progress dialog per process, bound to the Activity last passed to getInstance. Asking
 * with another Activity dismisses the old dialog and binds a new instance. show and dismiss post
 * to that Activity's UI thread, so they may be called from any thread. The ProgressDialog is built
 * on the first show and reused afterwards.
 */
package com.elravo.sdk.base.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/** The one busy indicator the login shows while the SDK talks to its servers. */
public class LoadingDialog {
    private static LoadingDialog instance;
    private final Activity activity;
    private ProgressDialog dialog;

    private LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public static synchronized LoadingDialog getInstance(Activity activity) {
        // Compares by identity: the same Activity object reuses the instance, while a recreated
        // Activity gets a new one.
        if (instance == null || instance.activity != activity) {
            if (instance != null) {
                instance.dismiss();
            }
            instance = new LoadingDialog(activity);
        }
        return instance;
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips showing for a finishing Activity, which can no longer host a new window.
                if (activity.isFinishing()) {
                    return;
                }
                // Built lazily on the UI thread and reused, so repeated show calls do not stack
                // dialogs.
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setCancelable(false);
                }
                dialog.show();
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Safe to call before any show: with no dialog, or one already hidden, nothing
                // happens.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
