package com.elravo.game.flows;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;

/**
 * @noinspection ALL
 */
final class FlowManagerCallback implements FlowCallback {

    final FlowManager manager;

    FlowManagerCallback(FlowManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onFinish(Node node, FlowResult result) {
        // The result reaches the registered callback before the activity is finished.
        manager.flow.finish(manager.callbackId, result);
        manager.activity.finish();
    }

    @Override
    public final void onUpdate(Node node, FlowResult result) {
        manager.flow.update(node, result, manager.callbackId);
    }
}
