/*
 * Drives the real-name verification dialog. It starts with an AccountInfoNode, then shows either
 * the native verification node or a full-screen web page for refilling the real name. The outcome
 * goes to a RealNameCallback found by the callback id passed to finish.
 */
package com.elravo.game.flows;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.RealNameCallback;
import com.elravo.game.api.RealNameQuest;
import com.elravo.game.api.realname.RealnameGuideInfo;
import com.elravo.game.flows.dialog.ScenePageFlow;
import com.elravo.game.flows.realname.AccountInfoNode;
import com.elravo.game.flows.realname.RealNameVerifyNode;
import com.elravo.game.store.StoreManager;

/**
 * 实名认证弹窗流程
 */
public final class RealNameFlow extends BaseFlow {
    /**
     * Handed to RealNameVerifyNode as its starting name when the verification step is created.
     */
    private String pendingName = null;

    public RealNameFlow(FragmentActivity activity, LifeCycleManager lifeCycleManager, FlowScene scene) {
        super(activity, lifeCycleManager, scene);
    }

    @Override
    protected Node createFirstNode() {
        return new AccountInfoNode(lifeCycleManager, scene);
    }

    @Override
    public void finish(int callbackId, FlowResult result) {
        RealNameCallback callback = FlowManager.takeRealNameCallback(callbackId);
        // A missing callback means no caller is waiting, so the outcome is dropped.
        if (callback == null) {
            return;
        }
        if (result.isSuccess()) {
            callback.onSuccess();
        } else {
            // Failures forward the API error's code and reason unchanged.
            ApiError error = result.getError();
            callback.onFailure(error.getCode(), error.getReason());
        }
    }

    @Override
    public void update(Node node, FlowResult result, int callbackId) {
    }

    @Override
    public Node next(Node node, FlowResult result, FlowCallback callback) {
        if (node instanceof AccountInfoNode) {
            // Guide info from the account step leads to native verification. Any other result
            // falls back to a web page.
            if (result.getData() instanceof RealnameGuideInfo) {
                return new RealNameVerifyNode(activity, lifeCycleManager, scene, pendingName);
            } else {
                // The URL is built for the flow's own scene from the stored user record and
                // account.
                String url = RealNameQuest.fetchRealNameUrl(
                        scene,
                        StoreManager.getInstance().loadUserInfo(),
                        StoreManager.getInstance().loadAccount()
                );
                if (!TextUtils.isEmpty(url)) {
                    // The full-screen layout is installed before the web node is created, so the
                    // page has its host view. The node itself always runs as REFILL_REAL_NAME,
                    // whatever scene the flow has.
                    activity.setContentView(SkinManager.getInstance().getId(R.layout.noah_game__full_screen));
                    return new ScenePageFlow(activity, lifeCycleManager, FlowScene.REFILL_REAL_NAME, url);
                }
            }
        }
        // Returning null ends the flow, which also happens when no URL could be built.
        return null;
    }
}
