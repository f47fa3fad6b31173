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
final class  GameLoginManager$3 implements ResultCallback {
    final GameLoginManager this$0;
    final Activity anActivity;
    final String val$message;

    GameLoginManager$3(GameLoginManager gameLoginManager, Activity activity, String string2) {
        this.this$0 = gameLoginManager;
        this.anActivity = activity;
        this.val$message = string2;
    }

    private void showResult(String string2, String string3) {
        AlerterLog.debug("*****************");
        // The dialog appears only in debug mode, with an activity, on the main thread, because
        // views may only be built on the main looper. The log markers print in every case.
        if (SdkContext.getInstance().debugEnabled && this.anActivity != null && Looper.myLooper() == Looper.getMainLooper()) {
            Alerter.Builder.scrollDialog(this.anActivity, string2 + "\n" + string3, this.anActivity.getString(R.string.noah_game__confirm_sure)).build();
        }
        AlerterLog.debug("*****************");
    }

    @Override
    public final void onError(int n, ApiError apiError) {
        // A null apiError shows as a null reason.
        this.showResult(this.anActivity.getString(R.string.noah_game__role_uploaded), apiError != null ? apiError.getReason() : null);
    }

    @Override
    public final void onSuccess(Object object) {
        this.showResult(this.anActivity.getString(R.string.noah_game__role_uploaded), this.val$message);
    }
}
