/*
 * Process-wide singleton holding at most one LoadingDialog2. show builds the dialog on first use
 * and shows it on the given activity's UI thread. dismiss closes it and drops the reference, so
 * the next show builds a new one.
 */
package com.elravo.game.widgets;

import android.app.Activity;

public class LoadingManager {

    private static LoadingManager instance;
    private LoadingDialog2 dialog;

    private LoadingManager() { }

    public static LoadingManager getInstance() {
        synchronized (LoadingManager.class) {
            if (instance == null) {
                instance = new LoadingManager();
            }
        }
        return instance;
    }

    public final void show(final Activity context) {
        if (context == null || context.isFinishing()) {
            return;
        }

        // A kept dialog is reused even when a different activity is passed. Only a missing dialog
        // is created with this context.
        if (dialog == null) {
            dialog = LoadingDialog2.create(context);
        }
        // The back-key listener is cleared on every show, so BACK does nothing unless a listener
        // is set again later.
        dialog.clearListener();
        context.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The field is read when the runnable runs, so a dismiss in between leaves nothing
                // to show.
                LoadingDialog2 dialog1 = dialog;
                if (dialog1 != null && !dialog1.isShowing()) {
                    try {
                        dialog1.show();
                    } catch (IllegalArgumentException e) {
                        AlerterLog.logException(e);
                    } catch (Exception e) {
                        AlerterLog.logException(e);
                    }
                }
            }
        });
    }

    public final void dismiss() {
        LoadingDialog2 dialog1 = this.dialog;
        if (dialog1 != null) {
            dialog1.dismissSafely();
            // Nulling the field makes the next show create a fresh dialog.
            dialog = null;
        }
    }
}
