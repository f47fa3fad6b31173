/*
 * Sends one startDetect extend-function call carrying the login's detect token and timestamp, then
 * hands the order on to continueOrderSetting.
 */
package com.elravo.sdk.base.function;

import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With REQUIRE_AI_DETECT, an order first asks the "ngaidetect" SDK for a detect with the token the
 * login gave (AI_GLDT_*), then goes on to order setting.
 */
public class AiDetectHelper {

    public static void startDetect(OrderInfo orderInfo, boolean cachedOrderInfoOnly) {
        // The current instance is cast to SdkBase; the cast throws if it is some other
        // GamerInterface.
        SdkBase base = (SdkBase) SdkMgr.getInst();
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "startDetect");
            json.put("channel", "ngaidetect");
            json.put("src", "aiDetect4Pay");
            json.put("token", base.getPropStr("AI_GLDT_TOKEN"));
            json.put("timestamp", base.getPropStr("AI_GLDT_TIMESTAMP"));
            base.ntExtendFunc(json.toString());
        } catch (JSONException e) {
            UniSdkUtils.e("UniSDK Base", "startDetect:" + e.getMessage());
        }
        // Runs right after ntExtendFunc returns, and also when building the JSON threw. This
        // method therefore never waits on a detect result.
        base.continueOrderSetting(orderInfo, cachedOrderInfoOnly);
    }
}
