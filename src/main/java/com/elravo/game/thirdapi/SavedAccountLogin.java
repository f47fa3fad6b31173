/*
 * Logs in with stored credentials instead of prompting the user. A quick-login flow reads the
 * session saved under accountKey, and any other flow reads the saved account. If the loaded info
 * has its required fields, the callback gets the user id, the token, the supported login methods
 * and, when the type is known, the account type as key/value pairs, followed by an empty JSON
 * object string. Otherwise it gets error 10001.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;

import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SavedAccountLogin extends BaseLoginPlatform {
    /**
     * Selects which saved session to load; it is read only for quick-login flows.
     */
    private final String accountKey;

    public SavedAccountLogin(FlowScene flow, String accountKey) {
        super(flow);
        this.accountKey = accountKey;
    }

    @Override
    public String getName(Activity activity) {
        return null;
    }

    @Override
    public void login(Activity activity, LoginCallback2 callback) {
        // 1、判断是否存在 token，存在直接登录
        LoginInfo loginInfo;

        if (FlowScene.isQuickLogin(flow)) {
            // The result of loadSession is dereferenced directly, so it must return an object even
            // when nothing is saved under accountKey.
            loginInfo = StoreManager.getInstance().loadSession(accountKey).toLoginInfo();
        } else {
            loginInfo = StoreManager.getInstance().loadAccount();
        }

        if (null != loginInfo && loginInfo.hasRequiredFields()) {
            ArrayList<KeyValuePair> loginParams = new ArrayList<>();
            loginParams.add(new KeyValuePair("user_id", loginInfo.uid));
            loginParams.add(new KeyValuePair("token", loginInfo.token));
            loginParams.add(new KeyValuePair("support_account_types", SdkContext.getRuntimeConfig().getLoginMethodsJson(activity)));
            if (loginInfo.loginType != LoginType.UNKNOWN) {
                // Sent as the numeric type code in string form, so a code of 3 becomes "3"; an
                // UNKNOWN type leaves the key out.
                loginParams.add(new KeyValuePair("account_type", "" + loginInfo.loginType.code));
            }
            callback.onSuccess(loginParams);
            // The JSON step carries only "{}", after the key/value list.
            callback.onSuccess(new JSONObject().toString());
            return;
        }

        callback.onError(new ApiError(10001, null));
    }
}
