package com.elravo.game.flows.dialog;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.game.User;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.app.SdkContext;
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
 * 统一单页面流程管理
 */
public final class ScenePageFlow extends ViewNode {

    /**
     * Kept as a final field of its own, next to the scene passed to ViewNode.
     */
    private final FlowScene scene;
    private final String content;

    public ScenePageFlow(FragmentActivity activity, LifeCycleManager lifeCycleManager, FlowScene scene, String content) {
        super(activity, lifeCycleManager, scene);
        this.scene = scene;
        this.content = content;
    }

    /**
     * Chooses one page per scene. The web scenes need non-empty content. Age tips take their text
     * from the runtime config. A scene without a page, or with empty text, finishes with error
     * 10006.
     */
    @Override
    public void exec(final FlowCallback listener) {
        // Assigned to the inherited panel field, because the nested LoginFlow and the
        // deleted-account branch both reach the page through it.
        panel = new ContentManager(activity, scene);

        SceneInfo item = null;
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
            // Empty content leaves item null, which leads to error 10006 below.
            case DYNAMIC_WEB:
                if (!TextUtils.isEmpty(content)) {
                    item = new SceneInfo(6, LoginItemFactory.createItem("full_web", "", "", 6, content));
                }
                break;
            case AGE_TIPS_WEB_CONTENT:
                // This scene ignores content and uses parentTips from the runtime config.
                String parentTips = SdkContext.getRuntimeConfig().getAgreementConfig().parentTips;
                if (!TextUtils.isEmpty(parentTips)) {
                    item = new SceneInfo(5, LoginItemFactory.createItem("age_tip", "", "", 5, parentTips));
                }
                break;
            case REFILL_REAL_NAME:
            // Both refill scenes show the same full-web page built from content.
            case REFILL_REAL_NAME_IN_LOGIN:
                if (!TextUtils.isEmpty(content)) {
                    item = new SceneInfo(6, LoginItemFactory.createItem("full_web", "", "", 6, content));
                }
                break;
        }
        if (item != null) {
            panel.listener = new ContentListener() {
                @Override
                public void onStart() {
                    // Logging only. Showing or leaving the page never finishes this node by
                    // itself.
                    AlerterLog.debug("onRestoreAccountEvent");
                }

                @Override
                public void onAction(FlowScene flowScene, String type, LoginType changeCondition) {
                    AlerterLog.debug("onLoginEvent");
                    // Each page action starts a nested LoginFlow that shares this node's lifecycle
                    // manager and draws into the same panel.
                    LoginFlow flow = new LoginFlow(activity, ScenePageFlow.this.getLifeCycleManager(), flowScene, type, changeCondition);
                    flow.loginView = panel;
                    flow.start(new FlowCallback() {
                        @Override
                        public void onFinish(Node fromNode, FlowResult result) {
                            if (result.isSuccess()) {
                                if (listener != null) {
                                    listener.onFinish(fromNode, result);
                                }
                            } else {
                                ApiError error = result.getError();
                                // Failures other than logout keep the page open. An
                                // account-deleted error goes to the deposit controller. Only a
                                // logout error finishes the node.
                                if (!error.isLogout()) {
                                    if (error.isAccountDelete() && error.isAccountDelete()) {
                                        panel.depositController.onAccountDeleted();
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

                @Override
                public void onEvent(SceneResult event) {
                    // Only CodeResult events end the node, and they are passed on as success data.
                    // All other events are dropped.
                    if (event instanceof SceneResult.CodeResult) {
                        if (listener != null) {
                            listener.onFinish(ScenePageFlow.this, FlowResult.success(event));
                        }
                    }
                }

                @Override
                public void onResult(UserAccountInfo info) {
                    AlerterLog.debug("onLoginSuccess");
                    if (listener != null) {
                        // Converts the account info into a User, with the bound account types
                        // turned into a code array.
                        listener.onFinish(ScenePageFlow.this, FlowResult.success(new User(info.userId, info.loginToken, info.channelType.code, info.sessionData, info.securityEmail, info.minorStatus, LoginType.toCodeArray(info.boundAccountTypes))));
                    }
                }

                @Override
                public void onError(ApiError error) {
                    AlerterLog.debug("onErrorEvent");
                    if (listener != null) {
                        listener.onFinish(ScenePageFlow.this, FlowResult.failure(error));
                    }
                }

                @Override
                public void onStop() {
                    AlerterLog.debug("onBackEvent");
                }
            };

            panel.show(item);
        } else {
            // No page exists for this scene, or its text was empty.
            if (listener != null) {
                listener.onFinish(this, FlowResult.failure(new ApiError(10006, null)));
            }
        }
    }
}
