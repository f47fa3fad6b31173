/*
 * Starts the automatic login flow by launching NoahGameActivity with an intent that carries a
 * launch type, the auto-login scene code and a callback id. autoLogin2 checks its arguments, then
 * takes ApiLock, then registers the callback with FlowManager so the activity can find it through
 * the integer stored under "call_back".
 */
package com.elravo.game;

import android.app.Activity;
import android.content.Intent;

import com.elravo.core.others.ApiLock;
import com.elravo.game.flows.FlowManager;
import com.elravo.game.flows.FlowScene;

public final class AutoLoginHelper {


    /**
     * Builds an explicit intent for NoahGameActivity with only the "launch_type" extra set, and
     * callers add the rest. GameLoginManager.login2 also builds its intent through this helper.
     */
    static Intent createLaunchIntent(Activity currentActivity, int launchScene) {
        Intent intent = new Intent();
        intent.putExtra("launch_type", launchScene);
        intent.setClass(currentActivity, NoahGameActivity.class);
        return intent;
    }

    /**
     * 自动登录
     *
     * @param currentActivity current activity
     * @param loginCallback   the callback object
     */
    public static void autoLogin2(Activity currentActivity, LoginCallback loginCallback) throws Exception {
        if (loginCallback == null) {
            throw new Exception("CheckAutoLoginCallback is null");
        }
        if (currentActivity == null || currentActivity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        }
        // A true result from ApiLock.lock() is treated as a call already in progress: it is
        // reported as code 1000 and nothing is launched.
        if (ApiLock.lock()) {
            loginCallback.onFailure(1000, "you have already called autoLogin().", 102);
            return;
        }
        Intent launchIntent = createLaunchIntent(currentActivity, 29);
        launchIntent.putExtra("secne", FlowScene.AUTO_LOGIN.code);
        int callback = FlowManager.register(loginCallback);
        launchIntent.putExtra("call_back", callback);
        currentActivity.startActivity(launchIntent);
    }

}
