/*
 * Contract for a chain of Node steps tied to an activity's LifeCycleManager, so nodes can hear its
 * callbacks; callbackId sends finish and update to the matching FlowCallback.
 */
package com.elravo.core.flows;

import com.elravo.core.life.LifeCycleManager;

/**
 * A chain of nodes run in one activity: start runs the first node, next picks the node after a
 * finished one, and finish/update report to the caller registered under callbackId.
 */
public interface Flow {
    LifeCycleManager getLifeCycleManager();

    Flow start(FlowCallback callback);

    Node next(Node node, FlowResult result, FlowCallback callback);

    void finish(int callbackId, FlowResult result);

    void update(Node node, FlowResult result, int callbackId);
}
