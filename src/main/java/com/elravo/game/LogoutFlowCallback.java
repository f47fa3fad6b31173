/*
 * Connects a flow's completion to a LoginCallback so that a logout decided inside a flow reaches
 * the game's login listener.
 */
package com.elravo.game;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;

/**
 * Forwards only logout results to the login callback. Other finishes and all updates are ignored.
 */
final class  LogoutFlowCallback implements FlowCallback {
    final GameLoginManager manager;
    final LoginCallback       loginCallback;


    LogoutFlowCallback(GameLoginManager gameLoginManager, LoginCallback loginCallback) {
        this.manager = gameLoginManager;
        this.loginCallback = loginCallback;
    }

    @Override
    public final void onFinish(Node node, FlowResult flowResult) {
        // flowResult must not be null.
        if (flowResult.isLogout()) {
            // loginCallback is not null-checked, so it must be set whenever a finish can carry a
            // logout.
            loginCallback.onLogout();
        }
    }

    @Override
    public final void onUpdate(Node node, FlowResult flowResult) {
    }
}
