/*
 * Shows a mobile-number login page inside the given ContentManager and turns the number and
 * verification code that page returns into login parameters. setDialog must be called before
 * login, because login reads uiPage.currentConfig. The page depends on the flow: switching
 * accounts, binding a user or a main-scene title get a user-center page item, and every other case
 * gets the login-page item. Both pages report through the same SceneInfo callback.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;

import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.MenuItem;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.login2.LoginItemFactory;
import com.elravo.game.ui.usercenter.PlatformItemFactory;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MobileLogin extends DialogLoginPlatform {
    /**
     * Set by setDialog; login and the error path use it without a null check.
     */
    ContentManager uiPage;

    public MobileLogin(FlowScene flow) {
        super(flow);
    }

    @Override
    public DialogLoginPlatform setDialog(ContentManager contentManager) {
        uiPage = contentManager;
        return this;
    }

    @Override
    public String getName(Activity activity) {
        return activity.getString(R.string.noah_game__mobile);
    }

    /**
     * 手机
     */
    @Override
    public void login(Activity activity, final LoginCallback2 callback) {
        // Captured once, so the error path can return to the page that was current when login
        // started.
        final String title = uiPage.currentConfig == null ? null : uiPage.currentConfig.title;

        SceneInfo.LoginCallback2 callback2 = new SceneInfo.LoginCallback2() {
            @Override
            public void onSuccess(String mobileNum, String verifyCode) {
                AlerterLog.debug("mobileLogin onSuccess:" + mobileNum);
                JSONObject loginLarge = new JSONObject();
                ArrayList<KeyValuePair> loginParams = new ArrayList<>();
                loginParams.add(new KeyValuePair("mobile_num", mobileNum));
                loginParams.add(new KeyValuePair("verify_code", verifyCode));
                try {
                    loginLarge.put("mobile_num", mobileNum);
                    loginLarge.put("verify_code", verifyCode);
                    // The JSON string is delivered before the key/value list; a JSONException
                    // replaces both with error 10011.
                    callback.onSuccess(loginLarge.toString());
                    callback.onSuccess(loginParams);
                } catch (JSONException e) {
                    callback.onError(new ApiError(10011, null));
                }
            }

            @Override
            public void onError(ApiError error) {
                // Shows the page stored in title again before passing the error on, so the user is
                // back where login began.
                uiPage.showByKey(title);
                callback.onError(error);
            }
        };
        // Example: a SWITCH_ACCOUNT flow gets scene 204 with the uc_login_mobile page even when
        // its title is not a main scene.
        if (FlowScene.SWITCH_ACCOUNT == flow || FlowScene.BIND_USER == flow || MenuItem.isMainScene(title)) {
            SceneInfo sceneInfo = new SceneInfo(204, PlatformItemFactory.buildPageItem(204, "uc_login_mobile", title, null));
            sceneInfo.callback = callback2;
            uiPage.show(sceneInfo);
        } else {
            uiPage.show(LoginItemFactory.createMobileLoginItem(title, callback2));
        }
    }

}
