/*
 * Wraps a game's LoginCallback so every event is forwarded unchanged, and after a login success or
 * a logout it also posts a LoginEvent JSON on the shared EventBus. One helper instance is created
 * lazily and reused by the SDK entry points.
 */
package com.elravo.game;

import com.elravo.core.bus.EventBus;
import com.elravo.game.store.StoreManager;
import com.elravo.game.widgets.AlerterLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallbackHelper {
    /**
     * volatile so that the double-checked creation in getInstance gives other threads a fully
     * built instance.
     */
    private static volatile LoginCallbackHelper instance;

    public static LoginCallbackHelper getInstance() {
        if (instance == null) {
            synchronized (LoginCallbackHelper.class) {
                if (instance == null) {
                    instance = new LoginCallbackHelper();
                }
            }
        }
        return instance;
    }

    /**
     * In each method the given callback runs before anything is posted, so the game sees the
     * result before bus subscribers do.
     */
    public final LoginCallback wrapCallback(LoginCallback wrappedCallback) {
        final LoginCallback callback = wrappedCallback;
        return new LoginCallbackAlias() {
            @Override
            public final void onDialogFinish(User user) {
                callback.onDialogFinish(user);
            }

            @Override
            public final void onFailure(int code, String msg, int type) {
                callback.onFailure(code, msg, type);
            }

            @Override
            public final void onLogout() {
                callback.onLogout();
                JSONObject param = new JSONObject();
                try {
                    param.put("method", "logout");
                } catch (JSONException e) {
                    AlerterLog.logException(e);
                }
                // Posted even if building the JSON failed, carrying whatever fields were set
                // before the error.
                EventBus.getInstance().post("LoginEvent", param);
            }

            @Override
            public final void onRealNameChanged(int i) {
                callback.onRealNameChanged(i);
            }

            @Override
            public final void onSuccess(User user) {
                callback.onSuccess(user);
                // A null user is still forwarded to the game but posts no event.
                if (user != null) {
                    // The token comes from the stored account, not from the User. With no stored
                    // account it stays null, and Android's org.json put then leaves sdk_token out
                    // of the payload.
                    String token = null;
                    if (StoreManager.getInstance().loadAccount() != null) {
                        token = StoreManager.getInstance().loadAccount().token;
                    }
                    JSONObject param = new JSONObject();
                    try {
                        param.put("method", "login");
                        param.put("user_id", user.uid);
                        param.put("device_id", user.deviceId);
                        param.put("sdk_token", token);
                    } catch (JSONException e) {
                        AlerterLog.logException(e);
                    }
                    EventBus.getInstance().post("LoginEvent", param);
                }
            }
        };
    }
}
