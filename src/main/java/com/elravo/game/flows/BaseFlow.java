/*
 * Runs a chain of nodes one after another for a flow. The constructor stores the activity,
 * lifecycle manager and scene, then asks the subclass for the first node. start runs that node,
 * and on each success advance asks next for the following node and starts it with the same
 * callback. The chain ends on the first failure or when next returns null, and that node's result
 * goes to the caller's callback.
 */
package com.elravo.game.flows;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.Flow;
import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.widgets.AlerterLog;

/**
 * @noinspection ALL
 */
public abstract class BaseFlow implements Flow {

    protected final LifeCycleManager lifeCycleManager;
    protected FragmentActivity activity;
    protected FlowScene scene;
    /**
     * 当前进行的节点
     */
    protected Node currentNode;

    protected abstract Node createFirstNode();


    public BaseFlow(FragmentActivity activity, LifeCycleManager lifeCycleManager, FlowScene scene) {
        this.lifeCycleManager = lifeCycleManager;
        this.activity = activity;
        this.scene = scene;
        // createFirstNode is called from this constructor after the three fields are set, so a
        // subclass may use them there, but the subclass's own fields still hold their default
        // values at this point.
        currentNode = createFirstNode();
    }


    @Override
    public LifeCycleManager getLifeCycleManager() {
        return lifeCycleManager;
    }

    @Override
    public Flow start(final FlowCallback callback) {
        AlerterLog.debug("Flow Start");

        Node firstNode = this.currentNode;
        // A null first node means there is nothing to run, so the activity is closed and the
        // callback is never called.
        if (firstNode == null) {
            activity.finish();
            return this;
        }
        firstNode.start(new FlowCallback() {
            @Override
            public void onFinish(Node node, FlowResult result) {
                // 当前运行节点成功
                if (result.isSuccess() && advance(node, result, this)) {
                    return;
                }
                // 当前运行节点失败，或没有下一个运行节点，通知回调
                FlowCallback flowCallback = callback;
                if (flowCallback != null) {
                    flowCallback.onFinish(node, result);
                }
            }

            @Override
            public void onUpdate(Node node, FlowResult result) {
                FlowCallback flowCallback = callback;
                if (flowCallback != null) {
                    flowCallback.onUpdate(node, result);
                }
            }
        });
        return this;
    }

    /**
     * 开始执行下一个 node
     *
     * @param currentNode 刚运行完成的 node
     * @param lastResult  刚运行完成的 node 的运行结果
     * @return 是否存在下一个 node ，如果存在，则运行
     */
    protected final boolean advance(Node currentNode, FlowResult lastResult, FlowCallback callback) {
        Node nextNode = next(currentNode, lastResult, callback);
        // currentNode is overwritten even with null, so once the chain ends it no longer points at
        // the last node run.
        this.currentNode = nextNode;
        if (nextNode != null) {
            nextNode.start(callback);
            return true;
        }

        return false;
    }

}
