/*
 * Starts with an app init node. When that node reports an inherit or audit scene, the flow runs a
 * LoginSceneFlow node; any other scene ends the flow. start is overridden with its own loop that
 * sets the full-screen layout and assigns each node from next to currentNode, so BaseFlow's
 * advance is not used. finish delivers the outcome to the login callback taken from the
 * FlowManager registry; update does nothing.
 */
package com.elravo.game.flows;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.Flow;
import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.game.LoginCallback;
import com.elravo.game.R;
import com.elravo.game.User;
import com.elravo.game.flows.dialog.LoginSceneFlow;
import com.elravo.game.flows.startup.AppInitNode;

/**
 * 继承流程：初始化后，根据场景进入继承或审核页面
 */
public final class InheritFlow extends BaseFlow {

    public InheritFlow(FragmentActivity activity, LifeCycleManager lifeCycleManager, FlowScene scene) {
        super(activity, lifeCycleManager, scene);
    }

    /**
     * 首个节点为初始化节点
     *
     * @see AppInitNode
     */
    @Override
    protected final Node createFirstNode() {
        return new AppInitNode(activity, lifeCycleManager, scene);
    }


    @Override
    public final void update(Node sender, FlowResult flowResult, int callbackId) {
    }

    @Override
    public final void finish(final int callbackId, final FlowResult result) {
        // take removes the callback, so the result is delivered at most once; an unknown id stops
        // here.
        LoginCallback callback = FlowManager.takeLoginCallback(callbackId);
        if (callback == null) {
            return;
        }
        if (result.isSuccess()) {
            Object data = result.getData();
            // A success whose data is not a User reaches no callback method.
            if (data instanceof User) {
                callback.onSuccess((User) data);
            }
        } else {
            // A logout failure is reported as onLogout rather than onFailure. Other failures go
            // through toSdkErrorCode, with 102 as the last argument.
            if (result.isLogout()) {
                callback.onLogout();
                return;
            }
            final ApiError error = result.getError();
            callback.onFailure(FlowManager.toSdkErrorCode(error.getCode()), error.getReason(), 102);
        }
    }


    /**
     * 初始化完成后，继承、审核场景进入对应页面；否则结束流程
     */
    @Override
    public final Node next(Node currentNode, FlowResult result, FlowCallback callback) {
        if (currentNode instanceof AppInitNode) {
            // The scene used here is the one the finished init node reports, not the flow's own
            // scene field.
            FlowScene sceneEffective = (FlowScene) currentNode.getScene();
            if (FlowScene.INHERIT_GENERATE == sceneEffective || FlowScene.INHERIT_LOGIN == sceneEffective || FlowScene.AUDIT_PAGE == sceneEffective) {
                return new LoginSceneFlow(activity, lifeCycleManager, sceneEffective);
            }
        }

        // 没有下一个 node，所以外层流程应该 finish 了
        if (callback != null) {
            // start passes null as the callback, so when called from start this is skipped and
            // start reports the result itself.
            callback.onFinish(this.currentNode, result);
        }
        return null;
    }

    @Override
    public final Flow start(final FlowCallback callback) {
        activity.setContentView(R.layout.noah_game__full_screen);

        // 启动流程
        currentNode.start(new FlowCallback() {
            @Override
            public void onFinish(Node node, FlowResult result) {
                if (result.isSuccess()) {
                    // next gets null instead of this callback, so the end of the chain is reported
                    // only once, below.
                    currentNode = next(node, result, null);
                    if (currentNode != null) {
                        currentNode.start(this);
                        return;
                    }
                }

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


}
