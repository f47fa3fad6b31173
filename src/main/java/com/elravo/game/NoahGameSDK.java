/*
 * Public entry point the host game calls. The constructor sets up logging, the plugin handler and
 * SdkContext, and each API method then either launches an SDK screen through an Intent, runs a
 * flow object or sends an asynchronous request. Login-type calls first wrap the game's callback
 * with LoginCallbackHelper, so login and logout also post a LoginEvent. Screen-launching calls
 * share ApiLock: when lock() returns true another guarded call is running and the new one fails at
 * once, and branches that exit after taking the lock call unLock first.
 */
package com.elravo.game;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elravo.core.logs.Logger;
import com.elravo.core.others.ApiLock;
import com.elravo.core.security.SecurityUtils;
import com.elravo.game.api.RolesRequest;
import com.elravo.game.api.UnbindAccountRequest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowManager;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.LogoutFlow;
import com.elravo.game.flows.autologin.AutoLoginFlow;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.sdk.ngplugin.PluginManager;
import com.elravo.sdk.ngplugin.dynamic.TextLanguage;

import java.util.HashMap;

import org.json.JSONObject;

public class NoahGameSDK {

    /**
     * Page names for openUserCenter; home and switch are turned into an empty page name before the
     * call is passed on.
     */
    public static final String PAGE_USER_CENTER = "home";
    public static final String PAGE_SWITCH_ACCOUNT = "switch";
    public static final String PAGE_BIND = "bind";
    public static final String PAGE_RESTORE_ACCOUNT = "restore_account";
    public static final String PAGE_SECURITY_EMAIL = "security_email";
    public static final String PAGE_INHERIT_GENERATE = "inherit_generate";
    public static final String PAGE_INHERIT_LOGIN = "inherit_login";

    /**
     * Used to launch every SDK screen and to read string resources; it is fixed for the lifetime
     * of this object.
     */
    private final Activity activity;

    /**
     * Logger is set up before the plugin registration and SdkContext. options.gameId and
     * options.language feed the plugin registration, and the same options object is then handed to
     * SdkContext.
     */
    public NoahGameSDK(Activity activity, String appId, GameOptions options){
        this.activity = activity;
        Logger.init(activity);
        PluginHolder.pluginHandler = PluginManager.getInstance("NoahGame").registerDynamic(activity, "noahgamesdk", "1.4.0", options.gameId, TextLanguage.getInstance(options.language.index()), null);
        SdkContext.getInstance().init(activity, appId, options);
    }

    /**
     * Only SdkContext receives the new options; the plugin registration made in the constructor
     * keeps the gameId and language it was given.
     */
    public void updateConfig(GameOptions options){
        SdkContext.getInstance().applyOptions(options);
    }

    public void login(LoginCallback callback){
        AlerterLog.info("login", "enter");
        GameLoginManager.getInstance();
        AlerterLog.info("login#default", "enter");
        LoginCallback wrappedCallback = LoginCallbackHelper.getInstance().wrapCallback(callback);
        // When lock() returns true another guarded call holds the lock, so this call fails with
        // 1000 and type 102 and leaves the lock as it is.
        if (ApiLock.lock()) {
            wrappedCallback.onFailure(1000, "you have already called login().", 102);
        } else {
            // The wrapped callback is registered with FlowManager, and only the value it returns
            // goes in the call_back extra; the secne extra selects the LOGIN scene for launch type
            // 1.
            Intent launchIntent = GameLoginManager.createLaunchIntent(activity, 1);
            launchIntent.putExtra("secne", FlowScene.LOGIN.code);
            launchIntent.putExtra("call_back", FlowManager.register(wrappedCallback));
            activity.startActivity(launchIntent);
        }
    }

    public void logout(final LoginCallback callback){
        AlerterLog.info("logout", "enter");
        GameLoginManager.getInstance();
        AlerterLog.info("logout", "enter");
        final LoginCallback wrappedCallback = LoginCallbackHelper.getInstance().wrapCallback(callback);
        // Logout does not use ApiLock; LogoutFlow runs on this activity and reports through
        // LogoutFlowCallback to the wrapped callback.
        new LogoutFlow(activity).start(new LogoutFlowCallback(GameLoginManager.getInstance(), wrappedCallback));
    }

    public void refresh(final RefreshCallback callback) throws Exception{
        AlerterLog.info("refresh", "enter");
        GameLoginManager.getInstance();
        Activity activity1 = this.activity;
        AlerterLog.info("refresh", "enter");
        final RefreshCallback refreshCallback = callback;
        // Adapter onto RefreshCallback: a failure drops its code, message and type, and
        // onDialogFinish and onRealNameChanged are ignored. It is not wrapped by
        // LoginCallbackHelper, so a refresh posts no LoginEvent.
        final LoginCallback refreshLoginCallback = new LoginCallback() {
            public final void onDialogFinish(User user) {
            }

            public final void onFailure(int code, String msg, int type) {
                refreshCallback.onFailure();
            }

            public final void onLogout() {
                refreshCallback.onLogout();
            }

            public final void onRealNameChanged(int realNameStatus) {
            }

            public final void onSuccess(User user) {
                refreshCallback.onSuccess(user);
            }
        };
        AlerterLog.info("autoLogin#api", "enter");
        new AutoLoginHelper();
        AutoLoginHelper.autoLogin2(activity1, refreshLoginCallback);
    }

    public void shouldAutoLogin(final CheckAutoLoginCallback callback) throws Exception{
        AlerterLog.info("shouldAutoLogin", "enter");
        new AutoLoginHelper();
        Activity activity1 = this.activity;
        AlerterLog.info("shouldAutoLogin", "enter");
        // These argument checks throw before ApiLock is touched, so a rejected call leaves the
        // lock free.
        if(callback == null){
            throw new Exception("CheckAutoLoginCallback is null");
        }
        if(activity1 == null || activity1.isFinishing()){
            throw new Exception("Activity is null or Activity is finishing");
        }
        // While another guarded call runs, the answer is simply false rather than an error.
        if (ApiLock.lock()) {
            callback.shouldAutoLogin(false);
            return;
        }
        final CheckAutoLoginCallback callback1 = callback;
        // Both listener paths release the lock before answering. onSuccess answers true only for a
        // non-null token, so a flow that succeeds with a null token still gives false.
        new AutoLoginFlow(activity1, FlowScene.UNKNOWN, new FlowStepListener() {
            public final void onFail(int errCode, String errMsg, Throwable throwable) {
                AlerterLog.info("shouldAutoLogin#FlowStepListener#onFail", "errCode = [" + errCode + "] errMsg = [" + errMsg + "] throwable = [" + throwable + "]");
                ApiLock.unLock();
                callback1.shouldAutoLogin(false);
            }

            public final void onSuccess(Object token) {
                boolean z;
                ApiLock.unLock();
                if (token != null) {
                    z = true;
                } else {
                    z = false;
                }
                callback1.shouldAutoLogin(z);
            }
        });
    }

    public void autoLogin(final LoginCallback callback) throws Exception {
        AlerterLog.info("autoLogin", "enter");
        new AutoLoginHelper();
        // Uses the same helper as refresh but with the wrapped callback, so success and logout
        // here do post a LoginEvent.
        AutoLoginHelper.autoLogin2(activity, LoginCallbackHelper.getInstance().wrapCallback(callback));
    }

    public void bind(int channelType, final BindCallback callback) throws Exception{
        AlerterLog.info("bind", "enter");
        AutoLoginHelper autoLoginHelper = new AutoLoginHelper();
        // The checks run in this order: a null callback throws without locking, and a held lock
        // gives 1005. From then on this call holds the lock, so the bad-activity, first-open
        // (1006) and unknown-channel (1007) exits each unlock first.
        if (callback == null) {
            throw new Exception("MpayBindCallback is null");
        } else if (ApiLock.lock()) {
            callback.onFailure(1005, "you have already called bind().");
        } else if (activity == null || activity.isFinishing()) {
            ApiLock.unLock();
            throw new Exception("Activity is null or Activity is finishing");
        } else if (SdkContext.getSettings().isFirstOpen()) {
            ApiLock.unLock();
            callback.onFailure(1006, null);
        } else {
            LoginType fromCode = LoginType.fromCode(channelType);
            if (LoginType.UNKNOWN == fromCode) {
                ApiLock.unLock();
                callback.onFailure(1007, null);
                return;
            }
            // BindLoginCallback wraps the game's BindCallback and is what gets registered; launch
            // type 9 also carries the requested channel_type.
            BindLoginCallback wrapCallback = new BindLoginCallback(autoLoginHelper, callback);
            Intent launchIntent = AutoLoginHelper.createLaunchIntent(activity, 9);
            launchIntent.putExtra("secne", FlowScene.API_BIND.code);
            launchIntent.putExtra("channel_type", channelType);
            launchIntent.putExtra("call_back", FlowManager.register(wrapCallback));
            activity.startActivity(launchIntent);
        }
    }

    public void unBind(int channelType, final UnBindCallback callback) {
        AlerterLog.info("unBind", "enter");
        new AutoLoginHelper();
        final UnBindCallback unBindCallback = callback;
        AlerterLog.info("unBind", "enter");
        final int channel = channelType;
        final Activity activity2 = activity;
        LoginInfo loadAccount = StoreManager.getInstance().loadAccount();
        // Unbinding needs a stored account with its required fields, a login type and at least one
        // available type; otherwise ERR_REQUIRE_LOGIN is reported with no message. No ApiLock is
        // taken anywhere on this path.
        if (loadAccount == null || !loadAccount.hasRequiredFields() || loadAccount.loginType == null || loadAccount.availableTypes == null || loadAccount.availableTypes.isEmpty()) {
            unBindCallback.onFailure(UnBindCallback.ERR_REQUIRE_LOGIN, null);
            return;
        }
        LoginType fromCode = LoginType.fromCode(channel);
        // Guest and unknown channels are refused locally, with a localized message, before any
        // request is made.
        if (LoginType.GUEST == fromCode || LoginType.UNKNOWN == fromCode) {
            String string = activity2.getString(R.string.noah_game__unbind_not_support);
            unBindCallback.onFailure(UnBindCallback.ERR_NOT_SUPPORT_TYPE, string);
            return;
        }
        // The request carries the stored uid and token, and the result callback also receives the
        // stored account and the activity.
        UnbindAccountRequest unbindAccountRequest = new UnbindAccountRequest(loadAccount.uid, loadAccount.token, channel);
        unbindAccountRequest.fetchAsync(new UnbindResultCallback(new AutoLoginHelper(), unBindCallback, loadAccount, activity2));
    }

    public void channelLogin(int channelType, LoginCallback callback) throws Exception {
        AlerterLog.info("channelLogin", "enter");
        GameLoginManager.getInstance();
        // No ApiLock check here; GameLoginManager.login2 receives the wrapped callback.
        GameLoginManager.login2(activity, channelType, LoginCallbackHelper.getInstance().wrapCallback(callback));
    }

    public void setUserProtocolCallback(UserProtocolCallback callback){
        AlerterLog.info("setUserProtocolCallback", "enter");
        GameLoginManager gameLoginManager = GameLoginManager.getInstance();
        // Stored on the GameLoginManager singleton, so the last callback set replaces any earlier
        // one.
        gameLoginManager.protocolCallback = callback;
    }

    public void syncRoleInfo(String userId, HashMap<String, String> roleInfo) {
        AlerterLog.info("syncRoleInfo", "enter");
        GameLoginManager.getInstance();
        String str = userId;
        HashMap<String, String> hashMap = roleInfo;
        AlerterLog.info("syncRoleInfo", "enter");
        // The method does nothing, and logs nothing, when userId or the map is null or empty.
        if (activity != null && !TextUtils.isEmpty(str) && hashMap != null && !hashMap.isEmpty()) {
            final HashMap<String, String> info = hashMap;
            // Readable dump used only for the debug log; if formatting throws, the log gets an
            // empty string and syncing goes on.
            String roleInfo2 = "";
            try {
                roleInfo2 = RoleInfoKeys.getRoleInfo(info);
            } catch (Exception e) {
            }
            AlerterLog.debug("Enter syncRoleInfo \n" + roleInfo2);
            final String roleUid = info.get(RoleInfoKeys.KEY_ROLE_ID);
            final String jsonString;
            try {
                jsonString = new JSONObject(info).toString();
                // Duplicate check: the MD5 hex of the map's JSON is compared with the last value
                // kept in the runtime config, so calling twice with the same map makes the second
                // call return here. The hash is stored before the account checks below, so it is
                // recorded even when no upload follows.
                final String sessionToken = SecurityUtils.hexlify(SecurityUtils.md5(jsonString.getBytes()));
                // the same role info was already synced
                if (SdkContext.getRuntimeConfig().sessionToken.equals(sessionToken)) {
                    return;
                }
                SdkContext.getRuntimeConfig().sessionToken = TextUtils.isEmpty(sessionToken) ? "" : sessionToken;
            } catch (Exception e2) {
                // Any failure while building the JSON or the hash ends the sync without an upload.
                AlerterLog.logException(e2);
                return;
            } catch (OutOfMemoryError e3) {
                AlerterLog.logException(e3);
                return;
            } catch (Throwable th) {
                return;
            }
            // The role is uploaded only for the stored account whose uid equals userId. A
            // different uid returns silently, while a missing or incomplete account logs that the
            // user has logged out.
            LoginInfo accountInfo = StoreManager.getInstance().loadAccount();
            if (accountInfo != null && accountInfo.hasRequiredFields()) {
                if (accountInfo.uid.equals(str)) {
                    LoginCache cache = StoreManager.getInstance().loadSession(accountInfo.uid);
                    if (cache != null) {
                        // The cached session for this account records the server name (host_name)
                        // and the role nickname.
                        cache.setRoleAndServer(info.get(RoleInfoKeys.KEY_HOST_NAME), info.get(RoleInfoKeys.KEY_ROLE_NICKNAME));
                        StoreManager storeManager = StoreManager.getInstance();
                        // sessionStore is read from the field right after this, so the store is
                        // ensured first.
                        storeManager.ensureStore(4);
                        storeManager.sessionStore.saveRecord(cache);
                    }
                    // The upload sends the JSON of the whole map, including keys RoleInfoKeys does
                    // not list, while roleInfo2 covers only the listed keys.
                    RolesRequest rolesRequest = new RolesRequest(accountInfo.uid, accountInfo.token, roleUid, jsonString);
                    final String syncedRoleInfo = roleInfo2;
                    rolesRequest.fetchAsync(new RoleUploadResultCallback(GameLoginManager.getInstance(), activity, syncedRoleInfo));
                }
                return;
            }
            AlerterLog.debug("Enter syncRoleInfo, user has logout");
        }
    }

    public void openWebView(String url) {
        AlerterLog.info("FloatKitOpenWebView", "enter");
        GameLoginManager.getInstance();
        GameLoginManager.openDynamicWeb(this.activity, url);
    }

    public void migrateCodeLogin(LoginCallback callback){
        AlerterLog.info("migrateCodeLogin", "enter");
        GameLoginManager.getInstance();
        AlerterLog.info("migrateCodeLogin", "enter");
        LoginCallback wrappedCallback = LoginCallbackHelper.getInstance().wrapCallback(callback);
        if (ApiLock.lock()) {
            wrappedCallback.onFailure(1000, "you have already called migrateCodeLogin().", 102);
        } else {
            // Same guarded launch as login, using launch type 7 and the INHERIT_LOGIN scene.
            Intent launchIntent = GameLoginManager.createLaunchIntent(activity, 7);
            launchIntent.putExtra("secne", FlowScene.INHERIT_LOGIN.code);
            launchIntent.putExtra("call_back", FlowManager.register(wrappedCallback));
            activity.startActivity(launchIntent);
        }
    }

    public void generateMigrateCode(LoginCallback callback){
        AlerterLog.info("generateMigrateCode", "enter");
        GameLoginManager.getInstance();
        AlerterLog.info("generateMigrateCode", "enter");
        LoginCallback wrappedCallback = LoginCallbackHelper.getInstance().wrapCallback(callback);
        if (ApiLock.lock()) {
            wrappedCallback.onFailure(1000, "you have already called generateMigrateCode().", 102);
        } else if (StoreManager.getInstance().isLoggedIn()) {
            Intent launchIntent = GameLoginManager.createLaunchIntent(activity, 4);
            launchIntent.putExtra("secne", FlowScene.INHERIT_GENERATE.code);
            launchIntent.putExtra("call_back", FlowManager.register(wrappedCallback));
            activity.startActivity(launchIntent);
        } else {
            ApiLock.unLock();
            wrappedCallback.onFailure(1006, "", 102);
        }
    }

    public void isThirdPartyAuthValid(int channelType, CheckApiAuthCallback callback) {
        AlerterLog.info("isThirdPartyAuthValid", "enter");
        GameLoginManager.getInstance();
        GameLoginManager.isThirdPartyAuthValid();
    }

    public void getThirdPartyCredentials(int channelType, SyncApiAuthCallback callback) {
        AlerterLog.info("getThirdPartyCredentials", "enter");
        GameLoginManager.getInstance();
        GameLoginManager.getThirdPartyCredentials();
    }

    public User getCurrentUser() {
        GameLoginManager.getInstance();
        return GameLoginManager.getCurrentUser();
    }

    public int getLastLoginType() {
        AlerterLog.info("getLastLoginType", "enter");
        GameLoginManager.getInstance();
        return GameLoginManager.getChannelType();
    }

    public void openUserCenter(String pageName, LoginCallback callback) throws Exception {
        AlerterLog.info("openUserCenter", "enter");
        String str = pageName;
        // home, switch and new_game all become an empty page name, while any other name, such as
        // bind, is passed through unchanged.
        if (PAGE_USER_CENTER.equals(pageName) || PAGE_SWITCH_ACCOUNT.equals(pageName) || "new_game".equals(pageName)) {
            str = "";
        }
        GameLoginManager.getInstance();
        GameLoginManager.channelLogin2(this.activity, str, LoginCallbackHelper.getInstance().wrapCallback(callback));
    }

    public void openRealName(boolean force, String extraParams, RealNameCallback callback) {
        AlerterLog.info("openRealName", "enter");
        GameLoginManager.getInstance();
        // force selects REAL_NAME_FORCE instead of REAL_NAME; this path takes no ApiLock.
        GameLoginManager.openRealName(this.activity, force ? FlowScene.REAL_NAME_FORCE : FlowScene.REAL_NAME, callback);
    }

    public void refillRealName(boolean migrated, RealNameCallback callback) {
        AlerterLog.info("refillRealName", "enter");
        GameLoginManager.getInstance();
        int tempCode;
        String message;
        // The failure paths fall through to a single onFailure call: 1000 when the lock is already
        // held, or 10005 when no one is logged in, after the lock just taken has been released.
        // The callback is registered as it is, not wrapped.
        if (ApiLock.lock()) {
            tempCode = 1000;
            message = "you have already called refillRealName().";
        } else if (StoreManager.getInstance().isLoggedIn()) {
            Intent launchIntent = GameLoginManager.createLaunchIntent(activity, 4);
            launchIntent.putExtra("call_back", FlowManager.register(callback));
            // migrated selects REFILL_REAL_NAME_IN_LOGIN instead of REFILL_REAL_NAME; launch type
            // 4 matches generateMigrateCode.
            launchIntent.putExtra("secne", (migrated ? FlowScene.REFILL_REAL_NAME_IN_LOGIN : FlowScene.REFILL_REAL_NAME).code);
            activity.startActivity(launchIntent);
            return;
        } else {
            ApiLock.unLock();
            tempCode = 10005;
            message = null;
        }
        callback.onFailure(tempCode, message);
    }

}
