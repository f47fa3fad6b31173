/*
 * Turns a caller's JSON string into a device and user report and posts it through the shared
 * "UniSDK" HTTP queue. reportDetectData parses the input and moves its scene under
 * collect_condition. It then adds user, product, time, OS, device, network, channel and memory
 * fields read from SdkMgr properties and device helpers. The target URL comes from the
 * SDK_DETECT_URL property, with a built-in fallback when EB is 1. Empty input, an empty scene, a
 * missing URL or bad JSON each end the call after a log line, so no request is queued.
 */
package com.elravo.sdk.base.dctool;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.NetConnectivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectHelper {

    private static final String TAG = "DetectHelper";

    public static void reportDetectData(String jsonStr, Context activity) {

        if (TextUtils.isEmpty(jsonStr)) {
            UniSdkUtils.d(TAG, "jsonStr is empty");
            return;
        }
        JSONObject json;
        String url;
        try {
            json = new JSONObject(jsonStr);
            String scene = json.optString("scene");

            // An existing collect_condition is used only when scene is empty, so scene wins when
            // both keys are set.
            if (TextUtils.isEmpty(scene)) {
                scene = json.optString("collect_condition");
            }

            if (TextUtils.isEmpty(scene)) {
                UniSdkUtils.d(TAG, "scene is empty");
                return;
            }
            if (json.has("scene")) {
                json.remove("scene");
            }
            json.put("collect_condition", scene);
            json.put("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            json.put("user_id", SdkMgr.getInst().getPropStr("UIN"));

            String product = SdkMgr.getInst().getPropStr("XM_GAMEID");
            if (TextUtils.isEmpty(product)) {
                product = SdkMgr.getInst().getPropStr("JF_GAMEID");
            }
            json.put("product", product);

            // push_time is whole seconds as a string, e.g. 12345 ms becomes "12".
            json.put("push_time", System.currentTimeMillis() / 1000 + "");
            json.put("data_source", "unisdk");
            json.put("os", "Android");
            json.put("os_version", android.os.Build.VERSION.RELEASE);
            json.put("mobile_type", android.os.Build.BRAND + " " + android.os.Build.MODEL);
            json.put("network_type", NetConnectivity.getNetworkType(activity));
            json.put("device_id", UniSdkUtils.getDeviceUDID(activity));
            json.put("channel_name", SdkMgr.getInst().getChannel());
            String[] mems = UniSdkUtils.getRamMemory(activity);
            // Memory fields are added only when the helper returns exactly two values, total
            // first, then available.
            if (mems != null && mems.length == 2) {
                json.put("total_mem", mems[0]);
                json.put("avl_mem", mems[1]);
            }

            url = SdkMgr.getInst().getPropStr("SDK_DETECT_URL");
            // EB defaults to -1 when unset, so only an explicit 1 adds region "2" and enables the
            // fallback URL.
            int eb = SdkMgr.getInst().getPropInt("EB",-1);
            if (eb == 1) {
                json.put("region","2");
            }

            if (TextUtils.isEmpty(url)){
                if (eb == 1){
                    url = "https://detect.example/client/mobile_upload";
                }
            }

            if (TextUtils.isEmpty(url)){
                UniSdkUtils.i(TAG,"null or empty url, detect service will not go on");
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "json parse error");
            return;
        }

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.bSync = true;
        item.setBody(json.toString());
        item.transParam = "DETECT";
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }
}
