package com.elravo.game.flows;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.others.ApiLock;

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
        // The job is over: release the lock first, so the callback may start the next call. The
        // result reaches the registered callback before the activity is finished.
        ApiLock.unLock();
        manager.flow.finish(manager.callbackId, result);
        manager.activity.finish();
    }

    @Override
    public final void onUpdate(Node node, FlowResult result) {
        manager.flow.update(node, result, manager.callbackId);
    }
}
