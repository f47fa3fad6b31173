/*
 * Runs one login step of a flow: creates a login platform for the node's type, scene and channel,
 * and sends the platform's key-value results to the server as a LoginQuest. Server errors branch
 * three ways: age verification, login conflict (retry as guest), or sign out and fail. Platform
 * errors show an alert that may also switch to a guest login. A successful response may first pass
 * through a bind dialog, then onLoginSuccess stores the user in the runtime config and finishes
 * the FlowCallback. Shared state is the mutable loginType and the ageVerifyCallback, which the
 * 7999 branch sets and onActivityResult (request 101) consumes.
 */
package com.elravo.game.flows.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.GameLoginManager;
import com.elravo.game.LoginCallback;
import com.elravo.game.R;
import com.elravo.game.TaggedString;
import com.elravo.game.User;
import com.elravo.game.api.LoginQuest;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SessionState;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.thirdapi.BaseLoginPlatform;
import com.elravo.game.thirdapi.DialogLoginPlatform;
import com.elravo.game.thirdapi.LoginCallback2;
import com.elravo.game.thirdapi.LoginPlatformFactory;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.LoadingManager;

import java.util.ArrayList;

/**
 * 登录
 */
public final class LoginFlowNode extends Node<FlowScene> {
    /**
     * Host activity used for every dialog, string lookup, platform login and sign-out.
     */
    final Activity activity;
    /**
     * Passed to the platform factory and used as the key for loading the cached session in
     * quick-login scenes.
     */
    final String channel;
    /**
     * Not final because the guest fallbacks overwrite it with GUEST before restarting, which
     * changes needRetry, buildLoginError and any later LoginQuest built by this node.
     */
    LoginType loginType;
    /**
     * Must be assigned before exec for dialog platforms, and must be non-null when a response asks
     * for the security email bind guide.
     */
    public ContentManager loginView;

    public LoginFlowNode(Activity activity,
                         LifeCycleManager lifeCycleManager,
                         FlowScene scene,
                         String channel,
                         LoginType loginType) {
        super(lifeCycleManager, scene);
        this.activity = activity;
        this.channel = channel;
        this.loginType = loginType;
    }

    /**
     * action picks the doLogin action type: 0 sends "bind", 1 sends "setting", any other value
     * makes the go button do nothing. When force is true, cancelling fails the flow with 10003 in
     * normal scenes but returns without calling the callback in quick-login scenes. When force is
     * false, cancelling accepts the login as the server returned it.
     */
    final void showBindDialog(final int action,
                              String goStr,
                              String cancelStr,
                              String tips,
                              final UserAccountInfo response,
                              final boolean force,
                              final FlowCallback callback) {

        Alerter.Builder
                .dialogWithTwoButtons(activity, tips, goStr,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (action) {
                                    case 0:
                                        doLogin("bind", force, response, callback);
                                        break;
                                    case 1:
                                        doLogin("setting", force, response, callback);
                                        break;
                                }
                            }
                        }, cancelStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (force) {
                            if (FlowScene.isQuickLogin(scene)) {
                                return;
                            }
                            callback.onFinish(LoginFlowNode.this, FlowResult.failure(new ApiError(10003, null)));
                        }else{
                            // Builds the user from the server response, with bound account types
                            // converted to codes; the same construction is repeated wherever the
                            // flow finishes without a new user.
                            User user = new User(response.userId, response.loginToken, response.channelType.code, response.sessionData,
                                    response.securityEmail, response.minorStatus, LoginType.toCodeArray(response.boundAccountTypes));
                            onLoginSuccess(user, callback, response.verified);
                        }
                    }
                }).build();
    }

    /**
     * The user is stored in the runtime config before anything else, so the audit page and the
     * callback both see it. isNoNeedNotifyAgree is the response's verified flag. null skips the
     * protocol notification, and only an explicit false sends it, and only outside overseas
     * builds.
     */
    final void onLoginSuccess(User user, FlowCallback callback, Boolean isNoNeedNotifyAgree) {
        SdkContext.getRuntimeConfig().user = user;
        if (FlowScene.isLoginScene(scene)) {
            SessionState runtimeConfig = SdkContext.getRuntimeConfig();
            // A missing policyAgreement counts as nothing to confirm, so the audit page opens only
            // for a present, unconfirmed agreement.
            if (runtimeConfig.policyAgreement == null ? false : !runtimeConfig.policyAgreement.confirmed) {
                GameLoginManager.getInstance().openAuditPage(activity);
            }
        }
        if (callback != null) {
            callback.onFinish(this, FlowResult.success(user));
        }
        AlerterLog.debug(String.format("Protocol: isNoNeedNotifyAgree=%s",
                isNoNeedNotifyAgree));
        if (isNoNeedNotifyAgree != null && !isNoNeedNotifyAgree && !SdkContext.getInstance().isOverseas()) {
            GameLoginManager.getInstance().notifyAgreeProtocol(user.uid);
        }
    }

    /**
     * The callback gets exactly one finish per path except where a branch returns early. The
     * platform's lifecycle listener is registered after login starts and is unregistered by the
     * handlers below.
     */
    final void startThirdPartyLogin(final BaseLoginPlatform platform, final FlowCallback callback) {

        platform.login(activity, new LoginCallback2() {
            @Override
            public void onSuccess(final ArrayList<KeyValuePair> list) {
                // The loading indicator stays up through the server request and, on a 7999 error,
                // through the age verification page; each later branch dismisses it.
                LoadingManager.getInstance().show(activity);

                LoginInfo loginInfo = null;
                if (FlowScene.isQuickLogin(scene)) {
                    LoginCache loginCache = StoreManager.getInstance().loadSession(channel);
                    if (loginCache == null) {
                        // Calls this callback's own onError, so a missing cached session shows the
                        // same platform-error alert as a failed platform login.
                        onError(new ApiError(10006, null));
                        getLifeCycleManager().unRegisterLifeCycle(platform.lifeCycleListener);
                        return;
                    }
                    loginInfo = loginCache.toLoginInfo();

                }else {
                    loginInfo = StoreManager.getInstance().loadAccount();
                }

                final LoginInfo finalLoginInfo = loginInfo;
                // Uses the uid of the cached or stored account, or null when there is none, and
                // appends every pair the platform returned.
                final LoginQuest loginQuest = new LoginQuest(loginType, finalLoginInfo != null ? finalLoginInfo.uid : null, scene)
                        .addParams(list);
                // Bind requests carry the current account's id and token, and only when both are
                // non-empty, so the server can link the new platform account to it.
                if (FlowScene.isBindScene(scene) && finalLoginInfo != null) {
                    String bindUserId = finalLoginInfo.uid;
                    String bindUserToken = finalLoginInfo.token;
                    if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
                        loginQuest.needsRelogin = true;
                        loginQuest.params.add(new KeyValuePair("bind_user_id", bindUserId));
                        loginQuest.params.add(new KeyValuePair("bind_user_token", bindUserToken));
                    }
                }

                loginQuest.fetchAsync(new ResultCallback() {
                    @Override
                    public void onError(int statusCode, ApiError message) {

                        AlerterLog.debug("onFailed:" + statusCode + ", error:" + message.getApiCode() + ",msg:" + message.getReason());

                        // Errors are checked in order: 7999 age verification, then login conflict,
                        // then everything else, which signs out and fails.
                        if (message.getApiCode() == 7999) {

                            // The handler is parked in a field because the verification page's
                            // result comes back through onActivityResult with request code 101,
                            // not through this callback.
                            ageVerifyCallback = new AgeVerifyCallback() {
                                @Override
                                public void onCancel() {
                                    LoadingManager.getInstance().dismiss();
                                    // 年龄验证取消，登出并返回原错误
                                    platform.signOut(activity,new Runnable(){
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onFinish(LoginFlowNode.this, FlowResult.failure(message));
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onAgeConfirmed(String birthday, String iso_code) {
                                    // The retry rebuilds the quest with the same uid and platform
                                    // pairs but without the bind parameters. Birthday and iso_code
                                    // are added only when both are non-empty.
                                    final LoginQuest loginQuest = new LoginQuest(loginType,
                                            finalLoginInfo != null ? finalLoginInfo.uid : null, scene)
                                            .addParams(list);
                                    if (!TextUtils.isEmpty(birthday) && !TextUtils.isEmpty(iso_code)) {
                                        loginQuest.needsRelogin = true;
                                        loginQuest.params.add(new KeyValuePair("iso_code", iso_code));
                                        loginQuest.params.add(new KeyValuePair("birthday", birthday));
                                    }

                                    // Errors on the retry are not checked for 7999 or conflict;
                                    // every one signs out and fails with the new error.
                                    loginQuest.fetchAsync(new ResultCallback() {
                                        @Override
                                        public void onError(int statusCode, final ApiError message) {
                                            LoadingManager.getInstance().dismiss();
                                            // 登录失败，登出
                                            platform.signOut(activity,new Runnable(){
                                                @Override
                                                public void run() {
                                                    if (callback != null) {
                                                        callback.onFinish(LoginFlowNode.this, FlowResult.failure(message));
                                                    }
                                                }
                                            });

                                        }

                                        @Override
                                        public void onSuccess(Object o) {
                                            UserAccountInfo response = (UserAccountInfo) o;
                                            LoadingManager.getInstance().dismiss();
                                            // A successful retry skips the confirmMessage dialog
                                            // that the first response path may show.
                                            showBindOrFinish(response, callback);

                                        }
                                    });
                                }
                            };
                            GameLoginManager
                                    .getInstance()
                                    .openScene(activity, scene);
                            return;
                        }

                        // On a conflict the alert's dismissal restarts the whole flow with a guest
                        // platform created for START_NEW_GAME. The LoginQuest still uses this
                        // node's scene.
                        if (message.isLoginConflict()) {
                            LoadingManager.getInstance().dismiss();

                            // 登录冲突，改用游客登录
                            Alerter
                                    .Builder
                                    .fromApiError(activity,
                                            message,
                                            new Alerter.DismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    BaseLoginPlatform loginPlatform = LoginPlatformFactory
                                                            .create(LoginType.GUEST, FlowScene.START_NEW_GAME, null);
                                                    loginType = LoginType.GUEST;
                                                    startThirdPartyLogin(loginPlatform, callback);
                                                }
                                            })
                                    .build();
                            return;
                        }
                        LoadingManager.getInstance().dismiss();
                        // 服务器登录失败需要退出登录
                        platform.signOut(activity,new Runnable(){
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFinish(LoginFlowNode.this, FlowResult.failure(message));
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object o) {
                        UserAccountInfo response = (UserAccountInfo) o;
                        LoadingManager.getInstance().dismiss();
                        // A non-empty confirmMessage delays showBindOrFinish until the user
                        // presses the confirm button.
                        if (!TextUtils.isEmpty(response.confirmMessage)) {
                            Alerter.Builder
                                    .cancelableDialog(activity, response.confirmMessage, activity.getString(R.string.noah_game__confirm_sure),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    showBindOrFinish(response, callback);
                                                }
                                            })
                                    .build();
                        } else {
                            showBindOrFinish(response, callback);
                        }
                    }
                });
                // Unregisters as soon as the request is dispatched; the server response does not
                // depend on the platform listener.
                getLifeCycleManager().unRegisterLifeCycle(platform.lifeCycleListener);
            }

            @Override
            public void onSuccess(String uid) {

                // This overload only logs and unregisters; it neither sends a server request nor
                // finishes the callback.
                AlerterLog.debug("onSuccess:" + uid);
                getLifeCycleManager().unRegisterLifeCycle(platform.lifeCycleListener);
            }

            @Override
            public void onError(final ApiError message) {
                AlerterLog.debug("onFailed:" + message.getCode() + ",msg:" + message.getReason());
                LoadingManager.getInstance().dismiss();

                String channelDesc = platform.getName(activity);
                // Guest fallback applies only when the settings allow it, login is not required,
                // the current type is not already GUEST, and the scene is LOGIN. The same test in
                // buildLoginError picks the matching message.
                boolean isFacebook2Guest = SdkContext.getSettings().fallbackToGuest && !SdkContext.getRuntimeConfig().isLoginRequired()
                        && loginType != LoginType.GUEST && FlowScene.LOGIN == scene;
                ApiError alertError;
                Alerter.DismissListener dialogCallback;
                // Both branches build the same alert; they differ only in what happens when it is
                // dismissed.
                if (isFacebook2Guest) {
                    alertError = buildLoginError(activity, message, loginType, channelDesc);
                    dialogCallback = new Alerter.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // 登录失败时改用游客登录
                            BaseLoginPlatform loginPlatform = LoginPlatformFactory
                                    .create(LoginType.GUEST, FlowScene.START_NEW_GAME, null);
                            // If no guest platform can be created, the flow fails with the
                            // original platform error instead.
                            if (loginPlatform != null) {
                                loginType = LoginType.GUEST;
                                startThirdPartyLogin(loginPlatform, callback);

                            }else{
                                if (callback != null) {
                                    callback.onFinish(LoginFlowNode.this, FlowResult.failure(message));
                                }
                            }
                        }
                    };
                } else {
                    alertError = buildLoginError(activity, message, loginType, channelDesc);
                    dialogCallback = new Alerter.DismissListener() {

                        @Override
                        public void onDismiss() {
                            // 登出后返回错误
                            platform.signOut(activity,new Runnable(){
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFinish(LoginFlowNode.this, FlowResult.failure(message));
                                    }
                                }
                            });
                            // Runs right after sign-out starts, not inside its completion
                            // runnable.
                            getLifeCycleManager().unRegisterLifeCycle(platform.lifeCycleListener);

                        }
                    };
                }
                Alerter
                        .Builder
                        .fromApiError(activity, alertError, dialogCallback)
                        .build();
            }
        });
        // Registration happens after platform.login returns, so login must not complete before
        // this line expects the listener to be present.
        getLifeCycleManager().registerLifeCycle(platform.lifeCycleListener);
    }

    /**
     * The second argument is always "bind" and actionType is "bind" or "setting". Outcomes that
     * give no user fall back to the server response when force is false.
     */
    private void doLogin(String actionType, final boolean force, final UserAccountInfo response,
                         final FlowCallback callback) {
        try {
            GameLoginManager.getInstance().channelLoginWithParams(activity, "bind", actionType, new LoginCallback() {
                @Override
                public void onRealNameChanged(int result) {
                }

                @Override
                public void onSuccess(User user) {
                    // The verified flag comes from the original server response, not from the user
                    // returned here.
                    onLoginSuccess(user, callback, response.verified);
                }

                @Override
                public void onDialogFinish(User user) {
                    // A null user means the dialog closed without a new login. It is handled like
                    // onFailure: a forced bind fails with 10003, or returns silently in
                    // quick-login scenes, and an optional bind keeps the response's user.
                    if (user == null) {
                        if (force) {
                            if (FlowScene.isQuickLogin(scene)) {
                                return;
                            }
                            // 登录过程失败直接退出登录流程
                            callback.onFinish(LoginFlowNode.this, FlowResult.failure(new ApiError(10003, null)));
                            return;
                        } else {
                            user = new User(response.userId, response.loginToken, response.channelType.code, response.sessionData,
                                    response.securityEmail, response.minorStatus, LoginType.toCodeArray(response.boundAccountTypes));
                        }
                    }
                    onLoginSuccess(user, callback, response.verified);
                }

                @Override
                public void onFailure(int code, String message, int level) {
                    if (force) {
                        if (FlowScene.isQuickLogin(scene)) {
                            return;
                        }
                        // 登录过程失败直接退出登录流程
                        callback.onFinish(LoginFlowNode.this, FlowResult.failure(new ApiError(10003, null)));
                    } else {
                        User user = new User(response.userId, response.loginToken, response.channelType.code, response.sessionData,
                                response.securityEmail, response.minorStatus, LoginType.toCodeArray(response.boundAccountTypes));
                        onLoginSuccess(user, callback, response.verified);
                    }
                }

                @Override
                public void onLogout() {
                    // Logging out during the bind process ends the flow with 10005, whether or not
                    // the bind was forced.
                    callback.onFinish(LoginFlowNode.this, FlowResult.failure(new ApiError(10005, null)));
                }
            });
        } catch (Exception ex) {
            // Catches only exceptions thrown synchronously while starting the channel login;
            // errors raised later come through the listener methods.
            callback.onFinish(this, FlowResult.failure(new ApiError(10003, null)));
        }
    }

    /**
     * 将登录错误转换为展示给用户的错误
     */
    protected final ApiError buildLoginError(Activity activity, ApiError errorOut, LoginType loginType, String platformName) {
        // A null error is passed through as null.
        if (errorOut == null) {
            return errorOut;
        }

        ApiError result;
        // Defaults to 10011. Only an incoming code 10012 (checked with getCode) is kept as 10012,
        // so for example a non-guest error coded 10012 returns 10012, and any other code returns
        // 10011.
        int errorCode = 10011;

        if (loginType != LoginType.GUEST && loginType != LoginType.TOKEN) {
            if (errorOut.getCode() == 10012) {
                errorCode = 10012;
            }

            // This must match the isFacebook2Guest test in startThirdPartyLogin so that the prefix
            // fits the dismiss action. Both branches append context derived from getApiCode under
            // the game id.
            if (SdkContext.getSettings().fallbackToGuest && !SdkContext.getRuntimeConfig().isLoginRequired()
                    && loginType != LoginType.GUEST && FlowScene.LOGIN == scene) {
                String appName = SdkContext.getInstance().getGameId();
                TaggedString.Builder builder = new TaggedString.Builder(appName);
                builder.prefix = activity.getString(R.string.noah_game__login_api_service_err, platformName);
                TaggedString message = builder
                        .appendContext(activity, errorOut.getApiCode())
                        .build();

                result = new ApiError(errorCode, message.value);
            } else {
                //API返回的错误信息，或者提示失败信息
                String appName = SdkContext.getInstance().getGameId();
                TaggedString.Builder builder = new TaggedString.Builder(appName);
                builder.prefix = activity.getString(R.string.noah_game__login_connect_err, platformName);
                TaggedString message = builder
                        .appendContext(activity, errorOut.getApiCode())
                        .build();

                result = new ApiError(errorCode, message.value);
            }
            return result;
        }

        //游客登陆，token登陆
        if (errorOut.getCode() == 10012) {
            // For GUEST and TOKEN logins only fixed strings are used; 10012 maps to the cancel
            // message and every other code to the generic network message with 10011.
            return new ApiError(10012, activity.getString(R.string.noah_game__login_error_cancel));
        }
        return new ApiError(10011, activity.getString(R.string.noah_game__login_network_err_others));
    }


    @Override
    public void exec(FlowCallback callback) {

        // Dialog-based platforms receive loginView before login starts, so it must be set
        // before exec. If no platform exists for this type and scene, the flow fails with 10006.
        BaseLoginPlatform loginPlatform = LoginPlatformFactory.create(loginType, scene, channel);
        if (loginPlatform instanceof DialogLoginPlatform) {
            ((DialogLoginPlatform) loginPlatform).setDialog(loginView);
        }
        // instanceof is false for null, so the dialog is attached only to a real platform and a
        // null platform falls through to the 10006 failure.
        if (loginPlatform != null) {
            startThirdPartyLogin(loginPlatform, callback);
            return;
        }
        if (callback != null) {
            callback.onFinish(this, FlowResult.failure(new ApiError(10006, null)));
        }
    }

    /**
     * notifyLevel 0 with no guide finishes at once. Level 1 (any non-zero value other than 2)
     * shows an optional bind with an ignore button. Level 2 shows a forced bind whose cancel fails
     * the flow. The email guide is checked only when notifyLevel is 0.
     */
    void showBindOrFinish(final UserAccountInfo response, final FlowCallback callback) {
        // notifyLevel 为 2 时强制绑定
        if (response.notifyLevel != 0) {
            boolean force = response.notifyLevel == 2;

            String goStr = activity.getString(R.string.noah_game__go_bind);
            String cancelStr = activity.getString(force ?
                    R.string.noah_game__confirm_cancel : R.string.noah_game__login_guest_bind_tips_ignore);
            String tips = activity.getString(force ?
                    R.string.noah_game__login_guest_bind_tips_enforced : R.string.noah_game__login_guest_bind_tips);
            showBindDialog(0, goStr, cancelStr, tips, response, force, callback);
        } else {
            if (response.securityEmailBindGuide) {
                // Brings up the login view on its default scene so the settings bind dialog has a
                // visible host.
                loginView.show(SceneInfo.createDefault());
                String goStr = activity.getString(R.string.noah_game__go_bind);
                String cancelStr = activity.getString(R.string.noah_game__confirm_cancel);
                String tips = activity.getString(R.string.noah_game__noah_account_bind_msg);

                showBindDialog(1, goStr, cancelStr, tips, response, false, callback);
            } else {
                User user = new User(response.userId, response.loginToken, response.channelType.code, response.sessionData,
                        response.securityEmail, response.minorStatus, LoginType.toCodeArray(response.boundAccountTypes));
                onLoginSuccess(user, callback, response.verified);
            }
        }
    }

    @Override
    public boolean needRetry() {
        // Reports true only for TOKEN logins; after a guest fallback this becomes false.
        return LoginType.TOKEN == loginType;
    }

    // 年龄验证页面返回后的回调
    AgeVerifyCallback ageVerifyCallback;

    /**
     * onCancel signs out and reports the original 7999 error. onAgeConfirmed retries the server
     * login with the entered values.
     */
    interface AgeVerifyCallback {

        void onCancel();

        /**
         * Receives the "birthday" and "iso_code" extras unchanged; either may be null if the page
         * did not set it.
         */
        void onAgeConfirmed(String ageTime, String isoCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (101 == requestCode) {
            // Only RESULT_OK with an intent counts as confirmation; the extras are not validated
            // here, and the retry drops them when empty.
            if (resultCode == Activity.RESULT_OK && null != data) {
                String ageTime = data.getStringExtra("birthday");
                String isoCode = data.getStringExtra("iso_code");
                AlerterLog.debug("onLUVFinish:" + ageTime + "," + isoCode);
                if (ageVerifyCallback != null) {
                    ageVerifyCallback.onAgeConfirmed(ageTime, isoCode);
                    return;
                }
            }
            // A cancelled page, a missing intent, or RESULT_OK with no intent all end in onCancel.
            if (ageVerifyCallback != null) {
                ageVerifyCallback.onCancel();
            }
        } else {
            // Other request codes go to the base Node handling unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
