/*
 * Parses the JSON reply and, when its code is 200, copies sdkuid and gas_token into SdkMgr
 * properties, then Base64-decodes unisdk_login_json, hands the decoded text to
 * channelSpecialParams and stores its access_token, expires_in and refresh_token. Any field that
 * is empty is skipped, so whatever value that property held before stays in place.
 */
package com.elravo.sdk.base;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

/**
 * Applies the channel uid response on the UI thread. Every path continues the login, with 10 on
 * failure.
 */
class ChannelUidResultTask implements Runnable {
    final ChannelUidCallback callback;
    final String result;
    ChannelUidResultTask(ChannelUidCallback cb, String re) {
        callback = cb;
        result = re;
    }
    @Override
    public void run() {
        UniSdkUtils.d("UniSDK Base", "handleChannelSdkUid result empty:" + TextUtils.isEmpty(result));

        if (TextUtils.isEmpty(result)) {
            callback.base.doLogin(10);
            return;
        }

        try {
            JSONObject re = new JSONObject(result);

            // optInt gives 0 for a missing or non-numeric code, so such replies take the else
            // branch.
            if (200 == re.optInt("code")) {
                String uin = re.optString("sdkuid");
                if (!TextUtils.isEmpty(uin)) {
                    SdkMgr.getInst().setPropStr("UIN", uin);
                }
                String gasToken = re.optString("gas_token");
                if (!TextUtils.isEmpty(gasToken)) {
                    SdkMgr.getInst().setPropStr("UNISDK_JF_GAS_TOKEN", gasToken);
                }
                String unisdk_login_json = re.optString("unisdk_login_json");
                if (!TextUtils.isEmpty(unisdk_login_json)) {
                    // Invalid Base64 throws before channelSpecialParams runs, and decoded text
                    // that is not JSON throws right after it; either way UIN and the gas token may
                    // already be stored when the catch calls doLogin(10).
                    unisdk_login_json = new String(Base64.decode(unisdk_login_json, Base64.DEFAULT), "UTF-8");
                    callback.base.channelSpecialParams(unisdk_login_json);
                    // 获取access_token
                    JSONObject jsonObject = new JSONObject(unisdk_login_json);
                    String session = jsonObject.optString("access_token");
                    // expires_in is kept as the raw string from the JSON, with no conversion to an
                    // absolute time.
                    String timestamp = jsonObject.optString("expires_in"); // 获取过期时间
                    String refresh_token = jsonObject.optString("refresh_token");
                    UniSdkUtils.d("UniSDK Base", "access_token set = " + !TextUtils.isEmpty(session) + ", expires_in = " + timestamp + ", refresh_token set=" + !TextUtils.isEmpty(refresh_token));

                    if (!TextUtils.isEmpty(session)) {
                        SdkMgr.getInst().setPropStr("SESSION", session);
                    }
                    if (!TextUtils.isEmpty(timestamp)) {
                        SdkMgr.getInst().setPropStr("TIMESTAMP", timestamp);
                    }
                    if (!TextUtils.isEmpty(refresh_token)) {
                        // 刷新的token
                        SdkMgr.getInst().setPropStr("REFRESH_TOKEN", refresh_token);
                    }
                }
                // Reached even when unisdk_login_json is absent, so a code of 200 alone is enough
                // to continue with the stored code.
                callback.base.doLogin(callback.code);
            } else {
                callback.base.doLogin(10);
            }
        } catch (Exception e) {
            UniSdkUtils.d("UniSDK Base", "channelSpecialParams exception:" + e.getMessage());
            callback.base.doLogin(10);
        }
    }
}
