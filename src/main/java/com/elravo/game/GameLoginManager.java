/*
 * Public entry points that open SDK screens: login, channel login, real-name verification, the
 * audit page, dynamic web pages and person info. Each one builds an intent for NoahGameActivity
 * with a "launch_type" value, a "secne" scene code or scene-specific extras, and usually a
 * callback id from FlowManager.register so results can be routed back. login2, channelLogin2,
 * channelLoginWithParams and openRealName take ApiLock first and report a held lock as code 1000;
 * when they reject a call after taking the lock, they release it with ApiLock.unLock.
 * getChannelType and getCurrentUser only read cached account and runtime state.
 */
package com.elravo.game;

import android.app.Activity;
import android.content.Intent;

import com.elravo.core.others.ApiLock;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowManager;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.UserCenterFlow;
import com.elravo.game.flows.bean.BaseLoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.flows.info.PersonInfoNode;
import com.elravo.game.flows.realname.RealNameVerifyNode;
import com.elravo.game.store.StoreManager;
import com.elravo.game.thirdapi.ThirdPartyUtils;
import com.elravo.game.widgets.AlerterLog;

public class GameLoginManager {
    /**
     * Created lazily by getInstance; its only state is protocolCallback.
     */
    private static GameLoginManager instance;
    /**
     * Read by notifyAgreeProtocol, which forwards a uid to it only when third-party protocol
     * support is available and the field is non-null.
     */
    public UserProtocolCallback           protocolCallback;

    private GameLoginManager() {
    }

    /**
     *
     * <p>
     *     创建启动NoahGameActivity的Intent
     * </p>
     * @param activity   上下文
     * @param launchType 启动类型
     */
    public static Intent createLaunchIntent(Activity activity, int launchType) {
        Intent intent = new Intent();
        intent.putExtra("launch_type", launchType);
        intent.setClass(activity, NoahGameActivity.class);
        return intent;
    }


    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static GameLoginManager getInstance() {
        if (null == instance) {
            synchronized (GameLoginManager.class) {
                instance = new GameLoginManager();
            }
        }
        return instance;
    }

    /**
     *
     * <p>
     *     打开审核页面
     * </p>
     * @param activity  上下文
     */
    public static void openAuditPage(Activity activity) {
        // Launch type 4 with the audit scene; no lock is taken and no callback id is attached.
        Intent intent = createLaunchIntent(activity, 4);
        intent.putExtra("secne", FlowScene.AUDIT_PAGE.code);
        activity.startActivity(intent);
    }

    /**
     *
     * <p>
     *     登录
     * </p>
     * @param activity      上下文
     * @param channelType   渠道类型
     * @param loginCallback 登录回调
     */
    public static void login2(Activity activity, int channelType, LoginCallback loginCallback) throws Exception {
        AlerterLog.info("login#api", "enter");
        new AutoLoginHelper();

        // A null callback or a null or finishing activity throws before the lock is taken, so
        // these failures leave ApiLock untouched.
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (activity == null || activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }

        if (ApiLock.lock()) {
            loginCallback.onFailure(1000, "you have already called login().", 102);
            return;
        }
        // Converts the integer channel into a LoginType; any code fromCode does not map comes back
        // as UNKNOWN.
        LoginType type = LoginType.fromCode(channelType);
        // An unmapped channelType is reported as 10006 with an empty message, and the lock is
        // released.
        if (LoginType.UNKNOWN == type) {
            ApiLock.unLock();
            loginCallback.onFailure(10006, "", 102);
            return;
        }
        // Launch type 1. The raw channelType is also passed under "channel_type" so the activity
        // can choose the channel.
        Intent intent = AutoLoginHelper.createLaunchIntent(activity, 1);
        intent.putExtra("secne", FlowScene.CHANNEL_LOGIN.code);
        intent.putExtra("channel_type", channelType);
        int callback = FlowManager.register(loginCallback);
        intent.putExtra("call_back", callback);
        activity.startActivity(intent);
    }

    /**
     * @param activity  上下文
     * @param flowScene 场景
     */
    public static void openScene(Activity activity, FlowScene flowScene) {
        // All extras come from PersonInfoNode.putPersonInfoExtras for the given scene. The
        // activity is started for a result with request code 101, so the outcome reaches the
        // caller's onActivityResult rather than a FlowManager callback; no lock is taken.
        Intent intent = new Intent();
        intent = PersonInfoNode.putPersonInfoExtras(intent, flowScene);
        intent.setClass(activity, NoahGameActivity.class);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * <p>
     *     打开实名认证页面
     * </p>
     * @param activity         上下文
     * @param flowScene        场景
     * @param realNameCallback 实名回调
     */
    public static void openRealName(Activity activity, FlowScene flowScene, RealNameCallback realNameCallback) {
        if (ApiLock.lock()) {
            // Unlike the login callbacks, the real-name onFailure takes only a code and a message.
            realNameCallback.onFailure(1000, "you have already called openRealName().");
            return;
        }
        // The returned instance is not kept; only the static isLoggedIn check decides whether
        // verification opens.
        StoreManager.getInstance();
        if (!StoreManager.isLoggedIn()) {
            // A user who is not logged in gets 10005 with a null message, and the lock is released.
            ApiLock.unLock();
            realNameCallback.onFailure(10005, null);
            return;
        }

        Intent intent = new Intent();
        // The real-name node fills in the scene extras; the callback id is then added alongside
        // them.
        intent = RealNameVerifyNode.putRealNameExtras(intent, flowScene);
        intent.putExtra("call_back", FlowManager.register(realNameCallback));
        intent.setClass(activity, NoahGameActivity.class);
        activity.startActivity(intent);
    }

    /**
     *
     * <p>
     *     打开动态网站
     * </p>
     * @param activity 上下文
     * @param url      网站地址
     */
    public static void openDynamicWeb(Activity activity, String url) {
        // Builds by hand the same intent that createLaunchIntent(activity, 4) would give, plus the
        // dynamic-web scene and the URL under "web_url". No callback is registered and no lock is
        // taken.
        Intent intent = new Intent();
        intent.putExtra("launch_type", 4);
        intent.setClass(activity, NoahGameActivity.class);
        intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
        intent.putExtra("web_url", url);
        activity.startActivity(intent);
    }

    /**
     *
     * <p>
     *     渠道登录
     * </p>
     * @param activity      上下文
     * @param channelParams 渠道参数
     * @param loginCallback 登录回调
     */
    public static void channelLogin2(Activity activity, String channelParams, LoginCallback loginCallback) throws Exception {
        // Only the callback is checked here; the activity is not validated the way login2
        // validates it.
        if (loginCallback == null) {
            throw new Exception("LoginCallback is null");
        }

        if (ApiLock.lock()) {
            loginCallback.onFailure(1000, "you have already called channelLogin().", 102);
            return;
        }

        // Launch type 2. UserCenterFlow.attachExtra adds the channel parameters to the intent
        // before the callback id is added.
        Intent intent = createLaunchIntent(activity, 2);
        UserCenterFlow.attachExtra(intent, channelParams);

        int callback = FlowManager.register(loginCallback);
        intent.putExtra("call_back", callback);
        activity.startActivity(intent);
    }

    /**
     * Same flow as channelLogin2, but it does no argument checks and passes an additional extra
     * string through UserCenterFlow.attachExtras.
     */
    public static void channelLoginWithParams(Activity activity, String channelParams, String extra, LoginCallback loginCallback) {
        if (ApiLock.lock()) {
            loginCallback.onFailure(1000, "you have already called channelLogin().", 102);
            return;
        }

        Intent intent = createLaunchIntent(activity, 2);
        UserCenterFlow.attachExtras(intent, channelParams, extra);

        int callback = FlowManager.register(loginCallback);
        intent.putExtra("call_back", callback);
        activity.startActivity(intent);
    }

    /**
     *
     * <p>
     *     通知用户已同意协议
     * </p>
     * @param uid 用户id
     */
    public static void notifyAgreeProtocol(String uid) {
        AlerterLog.debug(String.format("Protocol: notifyAgreeProtocol, %s", uid));
        // The uid is forwarded only when protocol support is available and a callback has been
        // set; otherwise the call only logs.
        if (ThirdPartyUtils.isProtocolAvailable()) {
            UserProtocolCallback callback = getInstance().protocolCallback;
            if (null != callback) {
                callback.saveConfirmByUid(uid);
            }
        }
    }

    /**
     * <p>
     *     获取当前用户
     * </p>
     * @return 用户
     */
    public static User getCurrentUser() {
        return SdkContext.getRuntimeConfig().user;
    }


    /**
     * Same dynamic-web launch as openDynamicWeb, but through createLaunchIntent and with a
     * registered callback so the caller hears back. No lock is taken.
     */
    public static void openWebWithCallback(final Activity activity, String url, LoginCallback loginCallback) {
        Intent intent = createLaunchIntent(activity, 4);
        intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
        int callback = FlowManager.register(loginCallback);
        intent.putExtra("call_back", callback);
        intent.putExtra("web_url", url);
        activity.startActivity(intent);
    }


    /**
     *
     * <p>
     *     获取渠道类型
     * </p>
     * @return 渠道类型
     */
    public static int getChannelType() {
        // Starts as UNKNOWN, so the first open of the game or a missing cached account returns
        // UNKNOWN's code.
        LoginType type = LoginType.UNKNOWN;
        StoreManager sm = StoreManager.getInstance();
        // 判断是否为首次打开游戏
        if (!SdkContext.getSettings().isFirstOpen()) {
            // The store is prepared with ensureStore(2) before accountCache is read.
            sm.ensureStore(2);
            // 从缓存中获取数据
            BaseLoginInfo info = sm.accountCache.accountStore.loadAccount();
            if (info != null) {
                type = info.loginType;
            }
        }
        // A cached account whose loginType is null also maps to UNKNOWN's code.
        return null == type ? LoginType.UNKNOWN.code : type.code;
    }

    /**
     * Only logs entry; it returns nothing and has no other effect.
     */
    public static void getThirdPartyCredentials() {
        String methodName = "getThirdPartyCredentials";
        AlerterLog.info(methodName, "enter");
    }

    /**
     * Only logs entry despite its name; it returns void and checks nothing.
     */
    public static void isThirdPartyAuthValid() {
        String methodName = "isThirdPartyAuthValid";
        AlerterLog.info(methodName, "enter");
    }
}
