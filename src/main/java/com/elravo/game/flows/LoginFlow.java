/*
 * Drives login: an app init node runs first, then next picks each node from the scene, the login
 * channel, storage permission, saved sessions and settings. start runs the chain with its own
 * callback, replacing startNode with each node next returns. A logout failure on a node that needs
 * a retry asks next again, starting from lastNode. When the chain ends, endResult, if set,
 * replaces the final result. finish and update deliver to the LoginCallback registered in
 * FlowManager under the callback id. loginView is a shared content view that next creates when
 * needed and hands to each LoginFlowNode.
 */
package com.elravo.game.flows;

import android.app.Activity;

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
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.flows.dialog.PermissionNode;
import com.elravo.game.flows.login.LoginFlowNode;
import com.elravo.game.flows.login.LoginPageNode;
import com.elravo.game.flows.startup.AppInitNode;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.widgets.AlerterLog;

/**
 * 登录流程
 */
public final class LoginFlow implements Flow {

    public ContentManager loginView;
    private final Activity activity;
    /**
     * Holds the node most recently passed to next, set in its finally block; it is the restart
     * point for a retry.
     */
    private Node lastNode;
    private Node startNode;
    /**
     * Set by next when the chain must end with a failure instead of the last node's result; start
     * reads it once and clears it.
     */
    private FlowResult endResult;
    private final String accountName;
    private final LoginType channel;
    private final FlowScene scene;
    private final LifeCycleManager lifeCycleManager;


    public LoginFlow(Activity activity, LifeCycleManager lifeCycleManager, FlowScene scene, String accountName, LoginType channel) {
        AppInitNode firstNode = new AppInitNode(activity, lifeCycleManager, scene);
        this.activity = activity;
        this.startNode = firstNode;
        this.lastNode = this.startNode;
        this.scene = scene;
        this.accountName = accountName;
        this.channel = channel;
        this.lifeCycleManager = lifeCycleManager;
    }

    @Override
    public final void finish(int callbackId, final FlowResult result) {
        // take removes the entry, so the result is delivered at most once. A success without User
        // data calls nothing, a logout calls onLogout, and other errors are mapped by
        // toSdkErrorCode.
        LoginCallback callback = FlowManager.takeLoginCallback(callbackId);
        if (callback == null) {
            return;
        }
        if (result.isSuccess()) {
            Object data = result.getData();
            if (data instanceof User) {
                callback.onSuccess((User) data);
            }
        } else {
            if (result.isLogout()) {
                callback.onLogout();
                return;
            }
            final ApiError error = result.getError();
            callback.onFailure(FlowManager.toSdkErrorCode(error.getCode()), error.getReason(), 102);
        }
    }

    @Override
    public final LifeCycleManager getLifeCycleManager() {
        return lifeCycleManager;
    }

    @Override
    public final void update(Node senderNode, FlowResult flowResult, int callbackId) {
        // get leaves the callback registered, so later updates and the final finish can still find
        // it. The data is cast to Integer, so every update must carry an Integer.
        LoginCallback callback = FlowManager.getLoginCallback(callbackId);
        if (callback == null) {
            return;
        }
        callback.onRealNameChanged((Integer) flowResult.getData());
    }

    @Override
    public final Node next(Node currentNode, FlowResult currentResult, FlowCallback callback) {
        // The finished node is unregistered from the lifecycle manager before any choice is made,
        // whatever the outcome.
        lifeCycleManager.unRegisterLifeCycle(currentNode);
        try {
            boolean isInitNode = currentNode instanceof AppInitNode;
            LoginInfo loginInfo = null;
            // Only the init node and the permission node lead on; any other node, such as a
            // finished login node, ends the chain.
            if (!isInitNode && !(currentNode instanceof PermissionNode)) {
                return null;
            }
            // 没有存储权限时，游客登录先请求权限
            if (!SdkContext.getSettings().hasStoragePermission(activity) && LoginType.GUEST == channel && currentNode instanceof AppInitNode) {
                // This check applies in every scene. Once the permission node finishes, the
                // current node is no longer the init node, so the scene rules below decide.
                return PermissionNode.create(activity, lifeCycleManager, scene);
            }
            // Quick login reads the cached session for accountName. A complete cache with no
            // logout result logs in by token with the cached uid. No cache shows the login page.
            // An incomplete cache, or any cache after a logout, logs in with accountName and the
            // cached login type.
            if (FlowScene.isQuickLogin(scene)) {
                LoginCache cache = StoreManager.getInstance().loadSession(accountName);
                if (cache != null) {
                    loginInfo = cache.toLoginInfo();
                }
                boolean logout = currentResult != null && currentResult.isLogout();
                if (loginInfo != null && loginInfo.hasRequiredFields() && !logout) {
                    LoginFlowNode loginNode = new LoginFlowNode(activity, lifeCycleManager, scene, loginInfo.uid, LoginType.TOKEN);
                    loginNode.loginView = loginView;
                    return loginNode;
                }
                if (loginInfo == null) {
                    return new LoginPageNode((FragmentActivity) activity, lifeCycleManager, scene);
                }
                LoginFlowNode loginNode = new LoginFlowNode(activity, lifeCycleManager, scene, accountName, loginInfo.loginType);
                loginNode.loginView = loginView;
                return loginNode;
            } else if (FlowScene.AUTO_LOGIN == scene) {
                LoginInfo savedInfo = StoreManager.getInstance().loadAccount();
                if (savedInfo != null && savedInfo.hasRequiredFields()) {
                    LoginFlowNode loginNode = new LoginFlowNode(activity, lifeCycleManager, scene, savedInfo.uid, LoginType.TOKEN);
                    loginNode.loginView = loginView;
                    return loginNode;
                }
                endResult = FlowResult.failure(new ApiError(10001, null));
                return null;
            } else {
                if (!SdkContext.getInstance().isPermissionRequestEnabled()) {
                    LoginType type = this.channel;
                    // An unknown channel falls back to GOOGLE when the SDK is overseas and that
                    // method is enabled in the runtime config, and to GUEST otherwise.
                    if (type == LoginType.UNKNOWN) {
                        if (SdkContext.getInstance().isOverseas() && SdkContext.getRuntimeConfig().isMethodEnabled(LoginType.GOOGLE)) {
                            type = LoginType.GOOGLE;
                        } else {
                            type = LoginType.GUEST;
                        }
                    }

                    if (!SdkContext.getSettings().hasStoragePermission(activity) && LoginType.GUEST == type && currentNode instanceof AppInitNode) {
                        return PermissionNode.create(activity, lifeCycleManager, scene);
                    }
                    // An explicit channel's pages (NOAH, mobile) need the login view here too.
                    if (loginView == null && type == this.channel) {
                        // A fallback type chosen above never equals the channel, so a fallback
                        // login gets no login layout from here.
                        activity.setContentView(R.layout.noah_game__login);
                        loginView = new ContentManager(activity, scene);
                    }
                    LoginFlowNode loginNode = new LoginFlowNode(activity, lifeCycleManager, scene, accountName, type);
                    loginNode.loginView = loginView;
                    return loginNode;
                }
                // With permission requests enabled, an explicit channel other than TOKEN is used
                // directly. Otherwise a first login shows the login page, and later logins use the
                // saved account by token, or the page when no complete account is saved.
                if (this.channel != null && LoginType.UNKNOWN != this.channel && LoginType.TOKEN != this.channel) {
                    if (!SdkContext.getSettings().hasStoragePermission(activity) && LoginType.GUEST == this.channel) {
                        return PermissionNode.create(activity, lifeCycleManager, scene);
                    }
                    // 登录其他方式，要加载出来
                    if (loginView == null) {
                        activity.setContentView(R.layout.noah_game__login);
                        loginView = new ContentManager(activity, scene);
                    }
                    LoginFlowNode loginNode = new LoginFlowNode(activity, lifeCycleManager, scene, accountName, this.channel);
                    loginNode.loginView = loginView;
                    return loginNode;
                } else if (SdkContext.getSettings().firstLogin) {
                    return new LoginPageNode((FragmentActivity) activity, lifeCycleManager, scene);
                } else {
                    LoginInfo loginInfox = StoreManager.getInstance().loadAccount();
                    if (loginInfox == null || !loginInfox.hasRequiredFields()) {
                        return new LoginPageNode((FragmentActivity) activity, lifeCycleManager, scene);
                    }
                    LoginFlowNode loginNode = new LoginFlowNode(activity, lifeCycleManager, scene, loginInfox.uid, LoginType.TOKEN);
                    loginNode.loginView = loginView;
                    return loginNode;
                }
            }
        } finally {
            // Runs on every return, including the early ones, so lastNode always holds the node
            // just passed in.
            lastNode = currentNode;
        }
    }

    @Override
    public final Flow start(final FlowCallback callback) {
        AlerterLog.debug("login:start");
        startNode.start(new FlowCallback() {
            @Override
            public void onFinish(Node node, FlowResult result) {
                if (result.isSuccess()) {
                    startNode = next(node, result, this);
                    if (startNode != null) {
                        startNode.start(this);
                        return;
                    }
                } else if (result.getError().isLogout()) {
                    if (node.needRetry()) {
                        startNode = next(lastNode, result, this);
                        if (startNode != null) {
                            startNode.start(this);
                            return;
                        }
                    }
                }

                FlowCallback flowCallback = callback;
                if (endResult != null) {
                    result = endResult;
                    endResult = null;
                }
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
