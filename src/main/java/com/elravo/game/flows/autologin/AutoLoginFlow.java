/*
 * Decides at startup whether a stored account may log in automatically, and reports the answer to
 * a CheckAutoLoginCallback. The constructor builds an AppInitNode on a fresh LifeCycleManager and
 * calls start at once, so creating the object runs the check. start waits for the init node. On
 * success it checks storage permission and requests it through PermissionFlow if it is missing. It
 * then loads the saved account and finishes with true only when one exists and has not logged out.
 * A failed init result passes through unchanged, and the constructor's callback then reports false
 * unless that result's data is a Boolean.
 */
package com.elravo.game.flows.autologin;

import android.app.Activity;

import com.elravo.core.flows.Flow;
import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.CheckAutoLoginCallback;
import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SdkSettings;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.PermissionFlow;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.startup.AppInitNode;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.page.PermissionRequester;
import com.elravo.game.widgets.AlerterLog;

public final class AutoLoginFlow implements Flow {

    private LifeCycleManager lifeCycleManager;
    protected Node loginNode;
    Activity activity;
    protected FlowScene scene;

    /**
     * Wraps the constructor's listener and skips the call when that listener is null; only
     * finish() uses it.
     */
    private CheckAutoLoginCallback callback;

    public AutoLoginFlow(Activity activity, FlowScene scene, final CheckAutoLoginCallback listener) {
        this.activity = activity;
        this.scene = scene;
        this.lifeCycleManager = new LifeCycleManager();
        this.loginNode = new AppInitNode(activity, lifeCycleManager, scene);

        this.callback = new CheckAutoLoginCallback() {
            @Override
            public void shouldAutoLogin(boolean shouldAutoLogin) {
                if (listener != null) {
                    listener.shouldAutoLogin(shouldAutoLogin);
                }
            }
        };
        // Because start is called here, the check begins during construction. The callback
        // forwards the Boolean data and falls back to false when the data is missing or of another
        // type.
        start(new FlowCallback() {
            @Override
            public void onFinish(Node fromNode, FlowResult result) {
                boolean autoLogin = false;
                if (result.getData() instanceof Boolean) {
                    autoLogin = (boolean) result.getData();
                }
                listener.shouldAutoLogin(autoLogin);
            }

            @Override
            public void onUpdate(Node fromNode, FlowResult result) {
            }
        });
    }

    @Override
    public void finish(int code, FlowResult result) {
        // A success reports its Boolean data and stays silent if the data has another type. Any
        // failure reports false.
        if (result.isSuccess()) {
            if (result.getData() instanceof Boolean) {
                callback.shouldAutoLogin((boolean) result.getData());
            }
        } else {
            callback.shouldAutoLogin(false);
        }
    }

    @Override
    public void update(Node fromNode, FlowResult result, int code) {
    }

    @Override
    public LifeCycleManager getLifeCycleManager() {
        return lifeCycleManager;
    }

    @Override
    public Flow start(final FlowCallback listener) {
        AlerterLog.debug("Flow Start");
        this.loginNode.start(new FlowCallback() {
            @Override
            public void onFinish(Node fromNode, FlowResult result) {
                if (result.isSuccess()) {
                    SdkContext.getInstance();
                    /**
                     * 判断是否已授权
                     */
                    if (SdkSettings.hasStoragePermission(activity)) {
                        // With permission already held, the account is read at once. For example,
                        // a saved LoginInfo with hasLoggedOut false yields success(true), and a
                        // null one yields success(false).
                        LoginInfo loginInfo = StoreManager.getInstance().loadAccount();
                        listener.onFinish(fromNode, FlowResult.success(loginInfo != null && !loginInfo.hasLoggedOut ? true : false));
                    } else {
                        // Without permission, the answer waits until the request returns.
                        // isGranted is never read, so the stored account is loaded whether or not
                        // the user grants access.
                        PermissionFlow.launch(activity, new PermissionRequester.Callback2() {
                            @Override
                            public void onResult(boolean isGranted) {
                                LoginInfo loginInfo = StoreManager.getInstance().loadAccount();
                                listener.onFinish(fromNode, FlowResult.success(loginInfo != null && !loginInfo.hasLoggedOut ? true : false));
                            }
                        });
                    }
                } else {
                    // An init failure is handed on as is, keeping its original node and error.
                    if (listener != null) {
                        listener.onFinish(fromNode, result);
                    }
                }
            }

            @Override
            public void onUpdate(Node fromNode, FlowResult result) {
                // Progress from the init node is relayed without change.
                if (listener != null) {
                    listener.onUpdate(fromNode, result);
                }
            }
        });
        return this;
    }

    @Override
    public Node next(Node node, FlowResult result, FlowCallback listener) {
        // Returns null because no node follows the init node in this flow.
        return null;
    }
}
