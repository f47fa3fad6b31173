/*
 * Panel callback for LoginPageNode that forwards panel errors to the flow callback as failures and
 * ignores success reports.
 */
package com.elravo.game.flows.login;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.model.ApiError;
import com.elravo.game.ui.scene.SceneInfo;

final class ViewCallback implements SceneInfo.LoginCallback2 {
    final LoginPageNode flow;
    final FlowCallback callback;

    ViewCallback(LoginPageNode flow, FlowCallback callback) {
        this.flow = flow;
        this.callback = callback;
    }

    @Override
    public void onError(ApiError error) {
        // The error is passed through unchanged, with the LoginPageNode as the source node.
        callback.onFinish(flow, FlowResult.failure(error));
    }

    @Override
    public void onSuccess(String status, String username) {
        // do nothing
    }
}
