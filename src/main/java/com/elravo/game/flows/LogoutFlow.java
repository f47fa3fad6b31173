/*
 * Runs an app init node in the LOGOUT scene, then a logout node if the runtime game config turns
 * on apiLogout. start and advance chain the nodes: each success asks next for the next node and
 * starts it with the same callback. A failure, or a null from next, goes to the caller's callback.
 * update and finish are empty, so nothing is sent to the FlowManager registry.
 */
package com.elravo.game.flows;

import android.app.Activity;

import com.elravo.core.flows.Flow;
import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SessionState;
import com.elravo.game.flows.login.LogoutNode;
import com.elravo.game.flows.startup.AppInitNode;
import com.elravo.game.widgets.AlerterLog;

/**
 * 登出流程：初始化后按配置决定是否进入登出节点
 *
 * @noinspection ALL
 */
public final class LogoutFlow implements Flow {

    private Activity activity;
    /**
     * 当前进行的节点
     */
    protected Node currentNode;


    public LogoutFlow(Activity activity) {
        // The init node gets its own new LifeCycleManager, and this flow keeps no reference to it.
        AppInitNode firstNode = new AppInitNode(activity, new LifeCycleManager(), FlowScene.LOGOUT);
        this.activity = activity;
        this.currentNode = firstNode;
    }

    @Override
    public final LifeCycleManager getLifeCycleManager() {
        // Each call returns a new LifeCycleManager, separate from the one given to the init node.
        return new LifeCycleManager();
    }

    @Override
    public final void update(Node sender, FlowResult flowResult, int callbackId) {
    }

    @Override
    public final void finish(int callbackId, FlowResult result) {
    }


    /**
     * 初始化完成后，按配置决定是否进入登出节点
     */
    @Override
    public final Node next(Node currentNode, FlowResult result, FlowCallback callback) {
        if (currentNode instanceof AppInitNode) {
            SessionState runtimeConfig = SdkContext.getRuntimeConfig();
            // 是否显示
            if (runtimeConfig.gameConfig == null ? false : runtimeConfig.gameConfig.apiLogout) {
                return new LogoutNode(FlowScene.LOGOUT);
            }
        }

        // 没有下一个 node，所以外层流程应该 finish 了
        return null;
    }


    @Override
    public final Flow start(final FlowCallback callback) {
        AlerterLog.debug("Flow Start");

        Node firstNode = this.currentNode;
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
        // currentNode is also set to null when the chain ends.
        this.currentNode = nextNode;
        if (nextNode != null) {
            nextNode.start(callback);
            return true;
        }

        return false;
    }


}
