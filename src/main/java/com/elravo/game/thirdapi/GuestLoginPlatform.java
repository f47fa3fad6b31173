/*
 * Reports a guest account to the login callback without any remote sign-in, and picks where the
 * account comes from by flow scene. A new game reports no account. Quick-login flows read the
 * session cached under the guest account given at construction. Plain, auto, channel and
 * switch-account logins read the stored account. Each success path calls the list form of
 * onSuccess before the string form.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.elravo.core.logs.LoggingCore;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.BaseLoginInfo;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.store.StoreManager;

import java.util.ArrayList;

public final class GuestLoginPlatform extends BaseLoginPlatform {

    /**
     * Key for the cached session; it is read only in quick-login flows.
     */
    private final String account;

    public GuestLoginPlatform(FlowScene flow, String guestAccount) {
        super(flow);
        this.account = guestAccount;
    }

    @Override
    public String getName(Activity activity) {
        return activity.getString(R.string.noah_game__guest);
    }

    @Override
    public void login(Activity activity, LoginCallback2 callback) {
        // A new game succeeds with an empty list and a null profile.
        if (flow == FlowScene.START_NEW_GAME) {
            callback.onSuccess(new ArrayList<KeyValuePair>());
            callback.onSuccess((String) null);
        } else if (FlowScene.isQuickLogin(flow)) {
            LoginCache cache = StoreManager.getInstance().loadSession(this.account);
            String userId = cache != null ? cache.account : null;
            if (userId != null) {
                ArrayList<KeyValuePair> extraParams = new ArrayList<>();
                extraParams.add(new KeyValuePair("account", userId));
                callback.onSuccess(extraParams);
                callback.onSuccess(userId);
            } else {
                callback.onError(new ApiError(10001, null));
            }
        } else if (flow == FlowScene.LOGIN || flow == FlowScene.AUTO_LOGIN
                || flow == FlowScene.CHANNEL_LOGIN || flow == FlowScene.SWITCH_ACCOUNT) {
            LoginInfo loginInfo = StoreManager.getInstance().loadAccount();
            String userId = loginInfo == null ? null : loginInfo.account;
            // When the stored login info has no account, the account detail record is used
            // instead.
            if (TextUtils.isEmpty(userId)) {
                BaseLoginInfo localAccount = StoreManager.getInstance().loadAccountDetail();
                userId = localAccount != null ? localAccount.account : null;
            }
            LoggingCore.d("localAccount:" + userId);
            ArrayList<KeyValuePair> extraParams = new ArrayList<>();
            if (!TextUtils.isEmpty(userId)) {
                KeyValuePair extra = new KeyValuePair("account", userId);
                extraParams.add(extra);
            }
            // Succeeds even when no account was found: the list is then empty and the profile is
            // null or empty.
            callback.onSuccess(extraParams);
            callback.onSuccess(userId);
        } else {
            // Any other flow is rejected with 10001.
            callback.onError(new ApiError(10001, null));
        }
    }

}
