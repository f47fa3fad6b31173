/*
 * Shows a full-screen web page for a scene. The constructor works out the page URL, start installs
 * the full-screen layout and runs AppInitNode, and next then hands over to the ScenePageFlow node
 * built up front. finish reports to a RealNameCallback for the two refill real-name scenes and to
 * a LoginCallback for every other scene, turning the page's result into the matching callback
 * method.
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
import com.elravo.game.RealNameCallback;
import com.elravo.game.User;
import com.elravo.game.api.DeviceMigrateCodeRequest;
import com.elravo.game.api.MigrateCodeRequest;
import com.elravo.game.api.RealNameQuest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.UserRecord;
import com.elravo.game.flows.dialog.ScenePageFlow;
import com.elravo.game.flows.startup.AppInitNode;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.widgets.AlerterLog;

/**
 * 全屏WebView流程
 */
public final class WebViewFlow implements Flow {

    private final LifeCycleManager lifeCycleManager;
    private FragmentActivity activity;
    private final Node node;
    private FlowScene scene;


    public WebViewFlow(FragmentActivity activity, LifeCycleManager lifeCycleManager, FlowScene scene) {
        this.activity = activity;
        this.lifeCycleManager = lifeCycleManager;
        this.scene = scene;
        // Loaded once up front to check whether the account has the fields that the migrate-code
        // and real-name URLs need.
        LoginInfo account = StoreManager.getInstance().loadAccount();
        String url = null;
        switch (scene) {
            case INHERIT_LOGIN:
                // The inherit-login URL is built from the user record alone, with no account
                // check.
                UserRecord userRecord = StoreManager.getInstance().loadUserInfo();
                url = DeviceMigrateCodeRequest.generateCode(userRecord);
                break;
            case INHERIT_GENERATE:
                // Without a complete account these scenes keep a null URL, but the page node is
                // still created.
                if (account != null && account.hasRequiredFields()) {
                    url = MigrateCodeRequest.generateMigrateCode(scene, StoreManager.getInstance().loadUserInfo(),
                            StoreManager.getInstance().loadAccount());
                }
                break;
            case AGE_TIPS_WEB_CONTENT:
                url = SdkContext.getRuntimeConfig().getAgreementConfig().introUrl;
                break;
            case REFILL_REAL_NAME_IN_LOGIN:
            case REFILL_REAL_NAME:
                if (account != null && account.hasRequiredFields()) {
                    url = RealNameQuest.fetchRealNameUrl(scene, StoreManager.getInstance().loadUserInfo(),
                            StoreManager.getInstance().loadAccount());
                }
                break;
            // Scenes not listed here leave the URL null.
            default:
                break;
        }
        this.node = new ScenePageFlow(activity, lifeCycleManager, scene, url);
    }

    /**
     * Used when the caller already has the URL, which skips the per-scene lookup.
     */
    public WebViewFlow(FragmentActivity activity, LifeCycleManager lifeCycleManager, FlowScene scene, String url) {
        this.activity = activity;
        this.lifeCycleManager = lifeCycleManager;
        this.scene = scene;
        this.node = new ScenePageFlow(activity, lifeCycleManager, scene, url);
    }

    @Override
    public void finish(int callbackId, FlowResult result) {
        if (FlowScene.isRefillRealName(scene)) {
            RealNameCallback callback = FlowManager.takeRealNameCallback(callbackId);
            if (callback == null) {
                return;
            }
            if (result.isSuccess()) {
                // The page's status may arrive as a plain Integer or as a CodeResult; anything
                // else counts as 0.
                int data;
                if (result.getData() instanceof Integer) {
                    data = (int) result.getData();
                } else if (result.getData() instanceof SceneResult.CodeResult) {
                    data = ((SceneResult.CodeResult) result.getData()).value;
                } else {
                    data = 0;
                }
                // Only status 2 counts as success. A CodeResult of 1 gives onFailure(10005, null)
                // in REFILL_REAL_NAME_IN_LOGIN and 10003 in REFILL_REAL_NAME.
                if (data == 2) {
                    callback.onSuccess();
                } else if (FlowScene.REFILL_REAL_NAME_IN_LOGIN == scene) {
                    callback.onFailure(10005, null);
                } else {
                    callback.onFailure(10003, null);
                }
            } else {
                ApiError error = result.getError();
                callback.onFailure(error.getCode(), error.getReason());
            }
        } else {
            LoginCallback callback = FlowManager.takeLoginCallback(callbackId);
            if (callback == null) {
                return;
            }
            if (result.isSuccess()) {
                // A User means a login happened in the page, and a CodeResult carries a real-name
                // status. Any other success only reports that the dialog closed with no user.
                if (result.getData() instanceof User) {
                    callback.onSuccess((User) result.getData());
                } else if (result.getData() instanceof SceneResult.CodeResult) {
                    callback.onRealNameChanged(((SceneResult.CodeResult) result.getData()).value);
                } else {
                    callback.onDialogFinish(null);
                }
            } else if (result.isLogout()) {
                callback.onLogout();
            } else {
                ApiError error = result.getError();
                // The API code is mapped to an SDK code, and 102 is passed as the third argument.
                callback.onFailure(FlowManager.toSdkErrorCode(error.getCode()), error.getReason(), 102);
            }
        }
    }

    @Override
    public LifeCycleManager getLifeCycleManager() {
        return lifeCycleManager;
    }

    @Override
    public void update(Node node, FlowResult result, int callbackId) {
        // Refill real-name scenes report only through finish, so their updates are dropped.
        if (FlowScene.isRefillRealName(scene)) {
            return;
        }

        LoginCallback callback = FlowManager.getLoginCallback(callbackId);
        if (callback == null) {
            return;
        }
        // The update data is cast to Integer and passed on as the new real-name status.
        callback.onRealNameChanged((Integer) result.getData());
    }

    @Override
    public Node next(Node node, FlowResult result, FlowCallback callback) {
        // After initialisation, the page node built in the constructor runs next. For any other
        // node, this method finishes through the given callback itself and returns null.
        if (node instanceof AppInitNode) {
            return this.node;
        }
        if (callback != null) {
            callback.onFinish(node, result);
        }
        return null;
    }

    @Override
    public Flow start(FlowCallback callback) {
        AlerterLog.debug("WebViewFlow:start");
        // The full-screen layout must be in place before AppInitNode and the page node start.
        activity.setContentView(R.layout.noah_game__full_screen);
        new AppInitNode(activity, lifeCycleManager, scene).start(new FlowCallback() {
            @Override
            public void onFinish(Node n, FlowResult result) {
                // Only a successful init leads to the page. A failed init and the page's own
                // completion both go straight to the caller.
                if (n instanceof AppInitNode && result.isSuccess()) {
                    Node nextNode = WebViewFlow.this.next(n, result, this);
                    if (nextNode != null) {
                        nextNode.start(this);
                        return;
                    }
                }

                if (callback != null) {
                    callback.onFinish(n, result);
                }
            }

            @Override
            public void onUpdate(Node node, FlowResult result) {
                if (callback != null) {
                    callback.onUpdate(node, result);
                }
            }
        });
        return this;
    }
}
