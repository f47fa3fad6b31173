/*
 * Sends a LoginSuccess DRPF event with the player's UIN and login channel through the current
 * SdkBase.
 */
package com.elravo.sdk.base.function;

import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game-login step of the fallback and overseas login (UNI_SAUTH_FALLBACK, OVERSEA_PROJECT):
 * reports the login as a DRPF "LoginSuccess" event.
 */
public class LoginFlowHelper {

    public static void onGameLoginSuccess() {
        SdkBase base = (SdkBase) SdkMgr.getInst();
        // With no instance, the event is dropped without a log.
        if (base == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // putOpt leaves out a null uid or channel instead of failing.
            json.putOpt("uid", base.getPropStr("UIN"));
            json.putOpt("login_channel", base.getChannel());
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "onGameLoginSuccess:" + e.getMessage());
        }
        base.dispatchDrpf(json, "LoginSuccess");
    }
}
