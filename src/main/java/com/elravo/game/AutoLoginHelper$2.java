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
final class AutoLoginHelper$2 implements ResultCallback {
    final AutoLoginHelper this$0;
    final UnBindCallback callback;
    final LoginInfo        val$info;
    final Activity         val$activity;


    AutoLoginHelper$2(AutoLoginHelper autoLoginHelper, UnBindCallback unBindCallback, LoginInfo loginInfo, Activity activity) {
        this.this$0 = autoLoginHelper;
        this.callback = unBindCallback;
        this.val$info = loginInfo;
        this.val$activity = activity;
    }

    @Override
    public final void onError(final int errorCode, final ApiError apiError) {
        // apiError is dereferenced, so it must not be null. The failure is reported only when the
        // click listener runs.
        Alerter.Builder.cancelableDialog(this.val$activity, apiError.getReason(), this.val$activity.getString(R.string.noah_game__confirm_sure), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (AutoLoginHelper$2.this.callback != null) {
                    int n2;
                    // Maps 10013, 10002 and 10003 to 3002, 10004 to 3001, and any other code to
                    // 3005.
                    if (errorCode != 10013) {
                        switch (errorCode) {
                            case 10002:
                            case 10003: {
                                n2 = 3002;
                                break;
                            }
                            case 10004: {
                                n2 = 3001;
                                break;
                            }
                            default: {
                                n2 = 3005;
                                break;
                            }
                        }
                    } else {
                        n2 = 3002;
                    }
                    AutoLoginHelper$2.this.callback.onFailure(n2, apiError.getReason());
                }
            }
        }).build();
    }

    @Override
    public final void onSuccess(Object object) {
        // object must be a LoginOption, or the cast throws ClassCastException.
        LoginOption loginOption = (LoginOption) object;
        if (this.callback != null) {
            // Account fields come from the stored LoginInfo, while the label and the last login
            // type come from the returned option.
            this.callback.onSuccess(new User(this.val$info.uid, this.val$info.account, this.val$info.loginType.code, loginOption.label, this.val$info.token, this.val$info.sessionKey, LoginType.fromCode(loginOption.loginTypes)));
        }
    }

}
