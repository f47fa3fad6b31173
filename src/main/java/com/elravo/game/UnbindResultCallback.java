/*
 * Turns the server's answer to an unbind request into UnBindCallback calls. On error it shows the
 * reason in a cancelable dialog and reports a mapped failure code only when that dialog's button
 * is clicked. On success it builds a User from the login info captured before the request together
 * with the returned LoginOption. A null callback stops both reports, but the error dialog is still
 * shown.
 */
package com.elravo.game;

import android.app.Activity;
import android.content.DialogInterface;

import com.elravo.core.model.ApiError;
import com.elravo.game.api.LoginOption;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.widgets.Alerter;

/**
 * Reports the result of an unbind. Errors are shown in a dialog before being reported.
 */
final class UnbindResultCallback implements ResultCallback {
    final AutoLoginHelper helper;
    final UnBindCallback callback;
    /**
     * onSuccess reads uid, sessionKey, loginType, securityEmail and minorStatus2 from it, so
     * loginType must not be null.
     */
    final LoginInfo        info;
    final Activity         activity;


    UnbindResultCallback(AutoLoginHelper autoLoginHelper, UnBindCallback unBindCallback, LoginInfo loginInfo, Activity activity) {
        this.helper = autoLoginHelper;
        this.callback = unBindCallback;
        this.info = loginInfo;
        this.activity = activity;
    }

    @Override
    public final void onError(final int errorCode, final ApiError apiError) {
        // apiError is dereferenced, so it must not be null. The failure is reported only when the
        // click listener runs.
        Alerter.Builder.cancelableDialog(this.activity, apiError.getReason(), this.activity.getString(R.string.noah_game__confirm_sure), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // Checked at click time, not when the dialog is built.
                if (UnbindResultCallback.this.callback != null) {
                    int code;
                    // Maps 10013, 10002 and 10003 to 3002, 10004 to 3001, and any other code to
                    // 3005.
                    if (errorCode != 10013) {
                        // For example, 10003 goes to 3002, 10004 goes to 3001, and 500 goes to
                        // 3005. The separate 10013 test also gives 3002.
                        switch (errorCode) {
                            case 10002:
                            case 10003: {
                                code = 3002;
                                break;
                            }
                            case 10004: {
                                code = 3001;
                                break;
                            }
                            default: {
                                code = 3005;
                                break;
                            }
                        }
                    } else {
                        code = 3002;
                    }
                    // The reason is read from the same apiError a second time, so the callback
                    // gets the text the dialog showed.
                    UnbindResultCallback.this.callback.onFailure(code, apiError.getReason());
                }
            }
        }).build();
    }

    @Override
    public final void onSuccess(Object object) {
        // object must be a LoginOption, or the cast throws ClassCastException.
        LoginOption loginOption = (LoginOption) object;
        // The cast above runs before this check, so a wrong result type throws even when no
        // callback is set.
        if (this.callback != null) {
            // Account fields come from the stored LoginInfo, while the device id (label) and the
            // bound types come from the returned option.
            this.callback.onSuccess(new User(this.info.uid, this.info.sessionKey, this.info.loginType.code, loginOption.label, this.info.securityEmail, this.info.minorStatus2, LoginType.toCodeArray(loginOption.loginTypes)));
        }
    }

}
