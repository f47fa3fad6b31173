/*
 * Posts one notifyLoginDone call to the UI thread.
 */
package com.elravo.sdk.base.function;

import android.app.Activity;
import android.content.Context;

import com.elravo.sdk.base.SdkBase;

/**
 * The unified sauth: the game's server verifies the login with SAUTH_JSON / SAUTH_STR, which
 * doLogin has just set, so the client side ends the login here and hands the code to the game.
 */
public class UniSauthLauncher {

    /**
     * ctx must be an Activity, or the cast throws. loginCode is passed to notifyLoginDone
     * unchanged.
     */
    public static void launch(Context ctx, final SdkBase base, final int loginCode) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                base.notifyLoginDone(loginCode);
            }
        });
    }
}
