/*
 * Logs a user in by POSTing to the login or register path of a LoginType, with scene, origin user
 * and device ID parameters. On success onSuccess builds a LoginInfo, saves it as the current
 * account and then fetches and applies the user's profile; on error handleError updates the
 * session, account and user stores according to the kind of error. Quick-login flows work on the
 * cached session of originUserId, while other flows work on the last saved account.
 */
package com.elravo.game.api;

import android.text.TextUtils;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.model.ServerCode;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginQuest extends CallbackQuest<UserAccountInfo> {

    public final LoginType loginType;
    private String originUserId;
    public boolean needsRelogin;
    /**
     * Request body; filled by the constructor, addParams and createData, in that order.
     */
    public ArrayList<KeyValuePair> params = new ArrayList();
    public final FlowScene flow;
    // 保存登录信息(包括保存本地)
    public boolean saveSession;
    //保存登录信息
    private LoginInfo session;

    public LoginQuest(LoginType loginType, String originUserId, FlowScene flow) {
        super(LoginQuest.resolvePath(loginType));

        this.loginType = loginType;
        this.flow = flow;
        saveSession = true;
        this.originUserId = originUserId;

        // The flow's tag is sent as scene only when a flow with a non-empty tag is given.
        if (flow != null && !TextUtils.isEmpty(flow.tag)) {
            params.add(new KeyValuePair("scene", flow.tag));
        }

        if (!TextUtils.isEmpty(originUserId)) {
            params.add(new KeyValuePair("origin_user_id", originUserId));
        }
    }

    /**
     * Reading the selected flag also clears it, so only the next LoginQuest for that type uses
     * registerPath and later ones use loginPath.
     */
    private static String resolvePath(LoginType loginType) {
        String path;
        if (loginType.selected) {
            loginType.selected = false;
            path = loginType.registerPath;
        } else {
            path = loginType.loginPath;
        }
        return path;
    }

    /**
     * Parses the user JSON with the current device ID, which is null when device was never set.
     */
    private UserAccountInfo parseLogin(UrlResponse response) {
        try {
            String duid = null;
            if (device != null) {
                duid = device.userId;
            }

            UserAccountInfo info = UserAccountInfo.parseUserJson(duid,
                    new JSONObject(new String(response.content)));

            boolean tokenLogin = LoginType.TOKEN == loginType;
            // Marked verified for new-game and switch-account flows or any token login; e.g. a
            // guest login in another flow stays unverified.
            boolean realName = (FlowScene.START_NEW_GAME == flow
                    || FlowScene.SWITCH_ACCOUNT == flow);
            info.verified = realName || tokenLogin;

            return info;
        } catch (JSONException e) {
            throw new ApiCallException(new ApiError());
        }
    }

    /**
     * Appends extra body parameters; null or empty lists are ignored, and it returns this for
     * chaining.
     */
    public final LoginQuest addParams(ArrayList<KeyValuePair> params) {
        if (params != null && !params.isEmpty()) {
            this.params.addAll(params);
        }
        return this;
    }

    @Override
    protected final UserAccountInfo decode(UrlResponse response) {
        return parseLogin(response);
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }

    @Override
    protected final void onSuccess(UserAccountInfo info) {
        if (saveSession) {
            LoginInfo oldInfo = null;
            if (FlowScene.isQuickLogin(flow)) {
                LoginCache cachedInfo = StoreManager.getInstance().loadSession(originUserId);
                if (cachedInfo != null) {
                    oldInfo = cachedInfo.toLoginInfo();
                }
            } else {
                oldInfo = StoreManager.getInstance().loadAccount();
            }

            // Restore previous login type only if it's a token login.
            LoginType type = loginType;
            // A token login of the same user keeps the login type stored before, so the session
            // still shows how the user first signed in.
            if (oldInfo != null) {
                if (info.userId.equals(oldInfo.uid)
                        && LoginType.TOKEN == loginType) {

                    type = oldInfo.loginType;
                }
            }


            LoginInfo.LoginInfoBuilder builder = new LoginInfo.LoginInfoBuilder(
                    info.userId, info.accessToken, info.loginToken, info.account,
                    type, info.boundAccountIds, info.boundAccountTypes, info.quickLoginEnabled);
            builder.previous = oldInfo;

            // Bind, API bind and inherit-login flows keep a fallback to the previous session.
            if (FlowScene.BIND_USER == flow || FlowScene.API_BIND == flow
                    || FlowScene.INHERIT_LOGIN == flow) {
                builder.needsFallback = true;
            }
            builder = builder.setSecurityEmail(info.securityEmail);
            builder.ageStatus = info.ageStatus;
            builder.minorStatus = info.minorStatus;

            this.session = builder.build();

            // The caller's result gets the final type, which may be the restored one.
            info.channelType = session.loginType;

            StoreManager.getInstance().saveAccount(session);

            // Profile fetch runs synchronously after the account is saved; any failure is
            // swallowed so the login result still succeeds.
            UserInfoRequest userInfoRequest = new UserInfoRequest(session.uid, session.token, flow);
            try {
                AccountBindings bindings = (AccountBindings) userInfoRequest.fetch();
                if (bindings != null) {
                    userInfoRequest.applyUserInfo(bindings);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected final void handleError(ApiError error) {
        if (ServerCode.isDeviceValid(error.getApiCode())) {

            StoreManager.getInstance().clearUserInfo();

            if (FlowScene.isQuickLogin(flow)) {
                StoreManager storeManager = StoreManager.getInstance();
                // Store 4 is set up before sessionStore is used; the cached record keeps
                // everything except its SDK token.
                storeManager.ensureStore(4);
                LoginCache cache = storeManager.sessionStore.getCachedRecord(originUserId);
                cache.sdkToken = null;
                storeManager.sessionStore.saveRecord(cache);
            } else {
                StoreManager.getInstance().loadLastAccount();
            }

        } else if (error.isLogout()) {

            StoreManager.getInstance().loadLastAccount();

        } else if (error.isAccountDelete()) {

            // A deleted account in a quick-login flow only drops that account and stops there.
            if (FlowScene.isQuickLogin(flow)) {
                StoreManager.getInstance().removeAccount(originUserId);
                return;
            }

            LoginInfo loginInfo = StoreManager.getInstance().loadAccount();
            if (loginInfo != null) {

                // If the deleted account is the saved one of the same type, all accounts are
                // cleared and that uid removed; a guest login instead keeps its "account"
                // parameter as the account key.
                if (loginType == loginInfo.loginType) {

                    StoreManager.getInstance().clearAccounts();

                    StoreManager.getInstance().removeAccount(loginInfo.uid);

                } else if (LoginType.GUEST == loginType) {
                    for (KeyValuePair param : this.params) {
                        if (param.getName().equals("account")) {
                            StoreManager.getInstance().saveAccountKey(param.getValue());
                            break;
                        }
                    }
                }
            } else if (LoginType.GUEST == loginType) {
                for (KeyValuePair param : this.params) {
                    if (param.getName().equals("account")) {
                        StoreManager.getInstance().saveAccountKey(param.getValue());
                        break;
                    }
                }
            }

        } else if (error.isAccountNotExist()) {

            StoreManager.getInstance().clearAccounts();

        }
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        params.add(new KeyValuePair("device_id", device.userId));

        AlerterLog.debug("LoginQuest--> devid:" + device.userId);

        return params;
    }
}
