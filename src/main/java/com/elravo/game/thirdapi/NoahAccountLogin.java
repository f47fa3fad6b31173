/*
 * Shows an account-and-password page suited to the current flow and waits on the EventBus for that
 * page's result, which it turns into login parameters. login first unregisters any observer left
 * under the NOAH key, so only the newest callback receives results, and then registers a new one
 * before showing the page. The event payload is expected to be a JSONObject with a code. Code 0
 * yields the username and password, sent as a JSON string and then as a key/value list. Any other
 * code becomes an ApiError carrying that code.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;

import com.elravo.core.bus.EventBus;
import com.elravo.core.bus.Observer;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.MenuItem;
import com.elravo.game.ui.login2.LoginItemFactory;
import com.elravo.game.ui.usercenter.PlatformItemFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public final class NoahAccountLogin extends DialogLoginPlatform {

    private ContentManager uiPage;
    /**
     * Holds the observer registered by the latest login; it is replaced across calls rather than
     * accumulated.
     */
    private Observer observer;

    public NoahAccountLogin(FlowScene flow) {
        super(flow);
    }

    @Override
    public DialogLoginPlatform setDialog(ContentManager contentManager) {
        uiPage = contentManager;
        return this;
    }

    @Override
    public String getName(Activity activity) {
        return activity.getString(R.string.noah_game__noah_account);
    }

    @Override
    public void login(final Activity activity, final LoginCallback2 callback) {
        // Removes the observer from an earlier login so that one event does not reach a stale
        // callback.
        EventBus.getInstance().unregisterObserver(LoginType.NOAH.name());

        final String title = uiPage.currentConfig == null ? null : uiPage.currentConfig.title;

        EventBus.getInstance().registerObserver(LoginType.NOAH.name(), observer = new Observer() {
            @Override
            public void onEvent(Object data) {
                try {
                    JSONObject json = (JSONObject) data;
                    // A missing code defaults to 10011, so an event without one is treated as a
                    // failure carrying that code.
                    int code = json.optInt("code", 10011);
                    if (code == 0) {
                        String username = json.optString("username", "");
                        // Missing fields become empty strings instead of failing the login.
                        String password = json.optString("password", "");
                        ArrayList<KeyValuePair> loginParams = new ArrayList<KeyValuePair>();
                        loginParams.add(new KeyValuePair("username", username));
                        loginParams.add(new KeyValuePair("password", password));

                        JSONObject loginData = new JSONObject();
                        loginData.put("username", username);
                        loginData.put("password", password);
                        callback.onSuccess(loginData.toString());
                        callback.onSuccess(loginParams);
                    } else {
                        callback.onError(new ApiError(code, ""));
                    }
                } catch (Exception e) {
                    // A payload that is not a JSONObject fails the cast and ends up here.
                    callback.onError(new ApiError(10011, null));
                }
            }
        }, false);

        // The branches are tried in order, so a bind flow takes priority over the reset and switch
        // checks; the two reset branches read uiPage.currentConfig.group and so need a current
        // config.
        if (FlowScene.isBindScene(flow)) {
            uiPage.show(PlatformItemFactory.createRegisterItem(title, title));
        } else if (FlowScene.RESET_PWD_BY_EMAIL == flow) {
            uiPage.show(PlatformItemFactory.createResetPlatformItem(title, uiPage.currentConfig.group, null, null));
        } else if (FlowScene.RESET_PWD_BY_PWD == flow) {
            uiPage.show(PlatformItemFactory.createResetPasswordItem(title, uiPage.currentConfig.group, null, null));
        } else if (FlowScene.SWITCH_ACCOUNT == flow || MenuItem.isMainScene(title)) {
            uiPage.show(PlatformItemFactory.createLoginItem(title, null));
        } else {
            uiPage.show(LoginItemFactory.createPlatformLoginItem(title, (String) null));
        }
    }
}
