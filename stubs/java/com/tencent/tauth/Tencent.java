// Stand-in for the QQ connect SDK's Tencent entry point: the QQ connect SDK is not served by any
// registry here. A plain sign-in service: login starts the QQ sign-in screen (action ACTION_LOGIN,
// the app id and scope as extras) for result on Constants.REQUEST_LOGIN; that screen answers
// RESULT_OK with the user's openid in EXTRA_OPENID, and onActivityResultData hands the listener
// {openid, access_token, expires_in} with a fresh token for that user. RESULT_OK with
// EXTRA_ERROR_CODE is an error, anything else a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_OPENID = "openid";
    public static final String EXTRA_ERROR_CODE = "error_code";
    static final long EXPIRES_IN_SECONDS = 7776000L;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN)
                .setPackage(activity.getPackageName())
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_SCOPE, scope == null ? "all" : scope);
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != Constants.REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        if (data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1), "login failed"));
            return true;
        }
        String openId = data.getStringExtra(EXTRA_OPENID);
        if (openId == null || openId.isEmpty()) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", openId);
            // The token is a random local string and expires_in a fixed value here, where the QQ
            // SDK passes on what Tencent issued.
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return true;
    }
}
