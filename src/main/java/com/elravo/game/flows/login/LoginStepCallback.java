/*
 * Routes the outcome of a LoginFlowNode that LoginViewActions.onAction starts from the panel.
 * Guest logout errors go to LoginPageNode.handleLoginError. Other non-logout errors show an alert,
 * and the current scene is re-shown first when the account was deleted. Failures and Integer
 * updates store their code in the shared flow.errorCode, which LoginViewActions.onError later
 * uses.
 */
package com.elravo.game.flows.login;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.model.ApiError;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.widgets.Alerter;

/**
 * Result handler for a LoginFlowNode started from the panel. Only success and non-guest logout errors
 * reach the flow callback.
 */
final class LoginStepCallback implements FlowCallback {
    /**
     * The type, scene and account name are kept so handleLoginError can get the same inputs as the
     * failed attempt.
     */
    final LoginViewActions viewActions;
    final LoginType loginType;
    final FlowScene scene;
    final String accountName;

    LoginStepCallback(LoginViewActions viewActions, LoginType type, FlowScene scene, String accountName) {
        this.viewActions = viewActions;
        this.loginType = type;
        this.scene = scene;
        this.accountName = accountName;
    }

    @Override
    public void onFinish(Node source, FlowResult result) {
        if (result.isSuccess()) {
            if (viewActions.callback != null) {
                viewActions.callback.onFinish(source, result);
            }
        } else {
            ApiError error = result.getError();
            // Stored before branching, so the code is recorded on every failure path, not just the
            // alert path.
            viewActions.flow.errorCode = error.getCode();
            if (error.isLogout()) {
                if (LoginType.GUEST == loginType) {
                    viewActions.flow.handleLoginError(scene, loginType, accountName, error, viewActions.callback);
                } else {
                    if (viewActions.callback != null) {
                        viewActions.callback.onFinish(source, result);
                    }
                }
            } else {
                if (error.isAccountDelete()) {
                    // Redraws the current scene before the alert, so the panel is refreshed behind
                    // it.
                    viewActions.flow.panel.currentScene.onShow();
                }
                Alerter.Builder.fromApiError(viewActions.flow.activity, error, null).build();
            }
        }
    }

    @Override
    public void onUpdate(Node source, FlowResult result) {
        // Only Integer payloads count as an error code; other update data is ignored.
        if (result.getData() instanceof Integer) {
            viewActions.flow.errorCode = (Integer) result.getData();
        }
    }
}
