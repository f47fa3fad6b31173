/*
 * After a role upload, shows the outcome in a scrollable confirm dialog between two log markers.
 * Success shows the message given at construction, and an error shows the API error's reason. Both
 * paths call showResult, which decides whether a dialog can be shown at all.
 */
package com.elravo.game;

import android.app.Activity;
import android.os.Looper;

import com.elravo.core.model.ApiError;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.app.SdkContext;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;

/**
 * Shows the result of a role upload in a dialog. Both outcomes use the same title.
 */
final class  RoleUploadResultCallback implements ResultCallback {
    final GameLoginManager manager;
    final Activity anActivity;
    final String message;

    RoleUploadResultCallback(GameLoginManager gameLoginManager, Activity activity, String message) {
        this.manager = gameLoginManager;
        this.anActivity = activity;
        this.message = message;
    }

    private void showResult(String title, String text) {
        // The opening marker prints before the checks, so the log shows an attempt even when no
        // dialog appears.
        AlerterLog.debug("*****************");
        // The dialog appears only in debug mode, with an activity, on the main thread, because
        // views may only be built on the main looper. The log markers print in every case.
        if (SdkContext.getInstance().debugEnabled && this.anActivity != null && Looper.myLooper() == Looper.getMainLooper()) {
            // Title and text are joined by a newline, and a null text shows as the word "null".
            Alerter.Builder.scrollDialog(this.anActivity, title + "\n" + text, this.anActivity.getString(R.string.noah_game__confirm_sure)).build();
        }
        AlerterLog.debug("*****************");
    }

    @Override
    public final void onError(int code, ApiError apiError) {
        // A null apiError shows as a null reason.
        this.showResult(this.anActivity.getString(R.string.noah_game__role_uploaded), apiError != null ? apiError.getReason() : null);
    }

    @Override
    public final void onSuccess(Object object) {
        // getString is called on anActivity before showResult checks it for null, so the activity
        // must not be null on either result path.
        this.showResult(this.anActivity.getString(R.string.noah_game__role_uploaded), this.message);
    }
}
