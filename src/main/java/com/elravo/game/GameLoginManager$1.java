package com.elravo.game;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;

/**
 * Forwards only logout results to the login callback. Other finishes and all updates are ignored.
 */
final class  GameLoginManager$1 implements FlowCallback {
    final GameLoginManager this$0;
    final LoginCallback       val$loginCallback;


    GameLoginManager$1(GameLoginManager gameLoginManager, LoginCallback loginCallback) {
        this.this$0 = gameLoginManager;
        this.val$loginCallback = loginCallback;
    }

    @Override
    public final void onFinish(Node node, FlowResult flowResult) {
        // flowResult must not be null.
        if (flowResult.isLogout()) {
            val$loginCallback.onLogout();
        }
    }

    @Override
    public final void onUpdate(Node node, FlowResult flowResult) {
    }
}
