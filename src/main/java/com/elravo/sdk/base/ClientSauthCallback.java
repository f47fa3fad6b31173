/*
 * Handles the client sauth reply. A code of 200 stores unisdk_login_json unchanged and schedules
 * LoginSuccessTask on the UI thread. An empty, non-200 or unparsable reply calls
 * notifyLoginDone(10) directly on the calling thread.
 */
package com.elravo.sdk.base;

import android.app.Activity;
import android.text.TextUtils;

import com.elravo.sdk.base.utils.HTTPCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ClientSauthCallback implements HTTPCallback {
    final SdkBase base;
    final int code;

    ClientSauthCallback(SdkBase b, int c) {
        base = b;
        code = c;
    }

    @Override
    public boolean processResult(String result, String sign) {
        UniSdkUtils.d("UniSDK Base", "clientSauth processResult");
        if (TextUtils.isEmpty(result)) {
            base.notifyLoginDone(10);
            return false;
        }

        try {
            JSONObject re = new JSONObject(result);
            int c = re.optInt("code");
            if (200 == c) {
                String unisdk_login_json = re.optString("unisdk_login_json");
                // Stored even when empty, replacing any earlier value, since optString returns an
                // empty string for a missing key.
                SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", unisdk_login_json);

                ((Activity) base.myCtx).runOnUiThread(new LoginSuccessTask(this));
            } else {
                // The full reply is logged so the failing code and message can be traced.
                UniSdkUtils.e("UniSDK Base", "clientSauth processResult code != 200, result:" + result);
                base.notifyLoginDone(10);
            }
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "clientSauth processResult exception:" + e.getMessage());
            base.notifyLoginDone(10);
        }
        return false;
    }
}
