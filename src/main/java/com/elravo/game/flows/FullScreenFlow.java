/*
 * Runs two nodes in a fixed order on a full-screen layout: the country code node built in the
 * constructor, then a personal info node. start sets the layout and drives the chain itself,
 * replacing currentNode with whatever next returns after each success. A failure, or the end of
 * the chain, goes to the caller's callback. update and finish do nothing, and onUpdate events from
 * the nodes are dropped.
 */
package com.elravo.game.flows;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.Flow;
import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.R;
import com.elravo.game.flows.info.CountryCodeNode;
import com.elravo.game.flows.info.PersonInfoNode;

/**
 * 全屏流程：先选择国家码，再进入个人信息节点
 *
 * @noinspection ALL
 */
public final class FullScreenFlow implements Flow {

    FragmentActivity activity;
    private final LifeCycleManager lifeCycleManager;
    private FlowScene scene;

    /**
     * 当前进行的节点
     */
    private Node currentNode;


    public FullScreenFlow(FragmentActivity activity, LifeCycleManager lifeCycleManager, FlowScene scene) {
        CountryCodeNode firstNode = new CountryCodeNode(lifeCycleManager, scene);
        this.activity = activity;
        this.currentNode = firstNode;
        this.lifeCycleManager = lifeCycleManager;
        this.scene = scene;
    }

    @Override
    public final LifeCycleManager getLifeCycleManager() {
        return lifeCycleManager;
    }


    @Override
    public final void update(Node node, FlowResult result, int callbackId) {
    }

    @Override
    public final void finish(int callbackId, FlowResult result) {
    }


    /**
     * 国家码节点之后进入个人信息节点
     */
    @Override
    public final Node next(Node currentNode, FlowResult result, FlowCallback callback) {
        // This tests the field, not the parameter. When start calls next, the field still holds
        // the node that just finished, because it is reassigned only after next returns. So
        // CountryCodeNode leads to PersonInfoNode, and PersonInfoNode leads to null.
        if (this.currentNode instanceof CountryCodeNode) {
            return new PersonInfoNode(activity, lifeCycleManager, scene);
        }

        // 没有下一个 node，所以外层流程应该 finish 了
        return null;
    }

    @Override
    public final Flow start(final FlowCallback callback) {
        // Setting the layout first puts it in place before the first node starts.
        activity.setContentView(R.layout.noah_game__full_screen);

        // 启动流程
        currentNode.start(new FlowCallback() {
            @Override
            public void onFinish(Node node, FlowResult result) {
                if (result.isSuccess()) {
                    currentNode = next(node, result, this);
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
            }
        });
        return this;
    }


}
