/*
 * Runs a QQ login through the Tencent SDK, with this object acting as the SDK's IUiListener, and
 * turns the returned openid and access token into login parameters. login creates the Tencent
 * instance from the app's meta-data key, stores the caller's callback in a field and starts the
 * login. It also installs a lifecycle listener that forwards results for request code 11101 to the
 * SDK, which then calls onComplete, onError or onCancel here. Because the callback lives in a
 * field, a later login changes where all of these methods report.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elravo.core.life.LifeCycleListener;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.widgets.AlerterLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class QqLogin extends BaseLoginPlatform implements IUiListener {

    private static final String scope = null;

    /**
     * Parsed token data; expiresAt is an absolute time in epoch milliseconds.
     */
    public static final class TokenInfo {
        public String openId;
        public String accessToken;
        public long expiresAt;
    }

    private LoginCallback2 callback;

    private Tencent tencent;

    public QqLogin(FlowScene flow) {
        super(flow);
    }

    /**
     * Returns null, after logging, when the object is not a JSONObject or lacks openid,
     * access_token or expires_in.
     */
    private static TokenInfo parseToken(Object jsonObject) {
        try {
            TokenInfo token = new TokenInfo();
            JSONObject jsonValue = (JSONObject) jsonObject;
            token.openId = jsonValue.getString("openid");
            token.accessToken = jsonValue.getString("access_token");
            long time = System.currentTimeMillis();
            // Example: expires_in "7776000" read at time t gives expiresAt = t + 7,776,000,000 ms.
            token.expiresAt = time + Long.valueOf(jsonValue.getString("expires_in")) * 1000;
            return token;
        } catch (JSONException | ClassCastException e) {
            AlerterLog.logException(e);
            return null;
        }
    }

    @Override
    public String getName(Activity activity) {
        return activity.getString(R.string.noah_game__qq);
    }

    /**
     * QQ登录
     *
     * @param callback 回到函数
     */
    @Override
    public void login(Activity activity, LoginCallback2 callback) {
        tencent = Tencent.createInstance(GameUtils.getMetaDataString(activity, "com.elravo.game.qq.KEY"), activity.getApplicationContext());
        this.callback = callback;

        tencent.login(activity, scope, this);


        // Set right after the login starts; the SDK's result arrives later through
        // onActivityResult, which this listener handles.
        lifeCycleListener = new LifeCycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 11101) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, QqLogin.this);
                }
                // Passes on to the base listener for every request code, including 11101.
                super.onActivityResult(requestCode, resultCode, data);
            }
        };
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onError(new ApiError(10011, null));
        }
    }

    @Override
    public void onComplete(Object jsonObject) {
        // With no stored callback the result is dropped.
        if (callback == null) {
            return;
        }
        TokenInfo token = parseToken(jsonObject);
        // Both openid and the token must be non-empty; expiresAt is parsed but never sent.
        if (token == null || TextUtils.isEmpty(token.openId) || TextUtils.isEmpty(token.accessToken)) {
            callback.onError(new ApiError(10011, null));
            return;
        }

        ArrayList<KeyValuePair> loginParams = new ArrayList<KeyValuePair>();
        loginParams.add(new KeyValuePair("openid", token.openId));
        loginParams.add(new KeyValuePair("access_token", token.accessToken));
        // The key/value list goes out before the JSON string here, so if building the JSON fails,
        // the callback gets onSuccess followed by onError.
        callback.onSuccess(loginParams);

        try {
            JSONObject loginData = new JSONObject();
            loginData.put("openid", token.openId);
            loginData.put("access_token", token.accessToken);
            callback.onSuccess(loginData.toString());

        } catch (Exception e) {
            AlerterLog.logException(e);
            callback.onError(new ApiError(10011, null));
        }
    }

    @Override
    public void onError(UiError uiError) {
        if (uiError != null) {
            AlerterLog.debug("QQApi : onError : code = " + uiError.errorCode + ", message = " + uiError.errorMessage);
        }
        if (callback != null) {
            callback.onError(new ApiError(10011, null));
        }
    }

    @Override
    public void onWarning(int code) {
        // Warnings are only logged and never reach the callback.
        AlerterLog.debug("QQApi : onWarning : code = " + code);
    }
}
