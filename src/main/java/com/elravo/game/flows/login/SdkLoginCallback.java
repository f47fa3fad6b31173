/*
 * Receives the result of the channel login started in LoginViewActions.onStart. Every outcome
 * except onRealNameChanged makes the icon visible again after onStart hid it. Each icon update
 * first checks that the activity exists and is not finishing. Only onSuccess and onLogout notify
 * the outer callback. onDialogFinish and onFailure only restore the icon.
 */
package com.elravo.game.flows.login;

import android.view.View;
import android.widget.ImageView;

import com.elravo.core.flows.FlowResult;
import com.elravo.core.model.ApiError;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.LoginCallback;
import com.elravo.game.R;
import com.elravo.game.User;

final class SdkLoginCallback implements LoginCallback {
    final LoginViewActions viewActions;

    SdkLoginCallback(LoginViewActions viewActions) {
        this.viewActions = viewActions;
    }

    @Override
    public void onDialogFinish(User user) {
        // This guard has the same shape as the one in LoginViewActions.onStart, so a finishing
        // activity is never touched.
        if (null != viewActions.flow.activity
                && !viewActions.flow.activity.isFinishing()) {
            ImageView actionsView = viewActions.flow.activity.findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon_agetips));
            if (null != actionsView) {
                actionsView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailure(int code, String errorMessage, int channelType) {
        if (null != viewActions.flow.activity
                && !viewActions.flow.activity.isFinishing()) {
            ImageView agetipsView = viewActions.flow.activity.findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon_agetips));
            if (null != agetipsView) {
                agetipsView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(User user) {
        if (null != viewActions.flow.activity
                && !viewActions.flow.activity.isFinishing()) {
            ImageView agetipsView = viewActions.flow.activity.findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon_agetips));
            if (null != agetipsView) {
                agetipsView.setVisibility(View.VISIBLE);
            }
        }

        if (null != viewActions.callback) {
            // The User is forwarded unchanged, with the LoginPageNode as the source.
            viewActions.callback.onFinish(viewActions.flow, FlowResult.success(user));
        }
    }


    @Override
    public void onLogout() {
        if (null != viewActions.flow.activity
                && !viewActions.flow.activity.isFinishing()) {
            ImageView agetipsView = viewActions.flow.activity.findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon_agetips));
            if (null != agetipsView) {
                agetipsView.setVisibility(View.VISIBLE);
            }
        }

        if (null != viewActions.callback) {
            // A logout is reported as a failure with the fixed code 10005 and no reason, not as a
            // success.
            viewActions.callback.onFinish(viewActions.flow, FlowResult.failure(new ApiError(10005, null)));
        }
    }

    @Override
    public void onRealNameChanged(int age) {

    }
}
