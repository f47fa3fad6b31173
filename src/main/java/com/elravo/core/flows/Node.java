/*
 * Base class for one step of a flow that acts on a scene value of type T. The constructor
 * registers the node with its LifeCycleManager, subclasses do their work in exec, and start runs
 * exec with a wrapper callback. The wrapper forwards onUpdate and onFinish to the caller's
 * callback and ignores a null callback.
 */
package com.elravo.core.flows;

import com.elravo.core.life.LifeCycleListener;
import com.elravo.core.life.LifeCycleManager;

public abstract class Node<T> extends LifeCycleListener {

    private final LifeCycleManager lifeCycleManager;
    public T scene;

    public Node(LifeCycleManager lifeCycleManager, T scene) {
        this.scene = scene;
        this.lifeCycleManager = lifeCycleManager;
        // Registration happens in this constructor, so the manager receives the node before any
        // subclass constructor body has run.
        this.lifeCycleManager.registerLifeCycle(this);
    }

    /**
     * whether this node needs a retry
     */
    public boolean needRetry() {
        return false;
    }

    public abstract void exec(final FlowCallback callback);

    public T getScene() {
        return scene;
    }

    public final LifeCycleManager getLifeCycleManager() {
        return lifeCycleManager;
    }

    public Node start(final FlowCallback callback) {
        // The wrapper lets exec call its callback without null checks.
        exec(new FlowCallback() {
            @Override
            public final void onFinish(Node node, FlowResult result) {
                if (callback != null) {
                    callback.onFinish(node, result);
                }
            }

            @Override
            public final void onUpdate(Node node, FlowResult result) {
                if (callback != null) {
                    callback.onUpdate(node, result);
                }
            }
        });
        return this;
    }
}
