/*
 * Shows one login-related page chosen by the node's scene and turns the page's callbacks into a
 * finish on the FlowCallback given to exec. Only the inherit-login, inherit-generate and audit
 * scenes have a page. Any other scene finishes at once with an ApiError of code 10006. An action
 * on the page starts a LoginFlow that reuses the same ContentManager, and that login either
 * finishes this node or leaves the page open. A direct page result finishes the node with a User
 * built from the account info, and a page error finishes it as a failure.
 */
package com.elravo.game.flows.dialog;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.game.User;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.LoginFlow;
import com.elravo.game.flows.ViewNode;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.page.LoginItemFactory;
import com.elravo.game.ui.scene.ContentListener;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.widgets.AlerterLog;

/**
 * 登录节点
 */
public final class LoginSceneFlow extends ViewNode {

    public LoginSceneFlow(FragmentActivity activity, LifeCycleManager lifeCycleManager, FlowScene scene) {
        super(activity, lifeCycleManager, scene);
    }
    /**
     * Built anew on each exec and handed to every LoginFlow started from the page, which is how an
     * account-deleted error can reload its current scene.
     */
    private ContentManager dialog;

    @Override
    public void exec(final FlowCallback listener) {
        dialog = new ContentManager(activity, scene);

        SceneInfo item = null;
        // A scene outside these three cases leaves item null, which sends control to the failure
        // branch below.
        switch (scene) {
            case INHERIT_LOGIN:
                item = LoginItemFactory.createInheritLoginItem();
                break;
            case INHERIT_GENERATE:
                item = LoginItemFactory.createInheritGenerateItem(scene);
                break;
            case AUDIT_PAGE:
                item = LoginItemFactory.createAuditItem();
                break;
        }
        if (item != null) {
            dialog.listener = new ContentListener() {
                @Override
                public void onStart() {
                    AlerterLog.debug("onRestoreAccountEvent");
                }

                @Override
                public void onAction(FlowScene flowScene, String type, LoginType changeCondition) {
                    AlerterLog.debug("onLoginEvent");
                    // Each action builds a new LoginFlow on this node's life-cycle manager with
                    // the scene, type and LoginType supplied by the page. Setting loginView gives
                    // it this same ContentManager.
                    LoginFlow flow = new LoginFlow(activity, LoginSceneFlow.this.getLifeCycleManager(), flowScene, type, changeCondition);
                    flow.loginView = dialog;
                    flow.start(new FlowCallback() {
                        @Override
                        public void onFinish(Node fromNode, FlowResult result) {
                            // On success, the LoginFlow's own node and result are forwarded
                            // unchanged.
                            if (result.isSuccess()) {
                                if (listener != null) {
                                    listener.onFinish(fromNode, result);
                                }
                            } else {
                                ApiError error = result.getError();
                                // Failures other than logout leave the node unfinished so the page
                                // stays up. An account-deleted error re-shows the page
                                // (its scene reloads). Only a logout error ends the node.
                                if (!error.isLogout()) {
                                    if (error.isAccountDelete()) {
                                        dialog.currentScene.onShow();
                                    }
                                } else {
                                    listener.onFinish(fromNode, result);
                                }
                            }
                        }

                        @Override
                        public void onUpdate(Node fromNode, FlowResult result) {

                        }
                    });
                }

                // Scene events are ignored here, so none of them can finish this node.
                @Override
                public void onEvent(SceneResult event) {

                }

                @Override
                public void onResult(UserAccountInfo info) {
                    AlerterLog.debug("onLoginSuccess");
                    if (listener != null) {
                        // The User is assembled field by field. channelType is reduced to its code
                        // and the bound account types become a code array.
                        listener.onFinish(LoginSceneFlow.this, FlowResult.success(new User(info.userId, info.loginToken, info.channelType.code, info.sessionData, info.securityEmail, info.minorStatus, LoginType.toCodeArray(info.boundAccountTypes))));
                    }
                }

                @Override
                public void onError(ApiError error) {
                    AlerterLog.debug("onErrorEvent");
                    if (listener != null) {
                        // A page error finishes the node as a failure at once, unlike LoginFlow
                        // failures above, which finish it only for logout.
                        listener.onFinish(LoginSceneFlow.this, FlowResult.failure(error));
                    }
                }

                @Override
                public void onStop() {
                    AlerterLog.debug("onBackEvent");
                }
            };

            dialog.show(item);
        } else {
            if (listener != null) {
                // No page matched the scene, so nothing is shown and the node fails immediately
                // with error code 10006.
                listener.onFinish(this, FlowResult.failure(new ApiError(10006, null)));
            }
        }
    }
}
