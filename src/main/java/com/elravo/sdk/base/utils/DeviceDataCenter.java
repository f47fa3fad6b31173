/*
 * A singleton that gathers device facts into one JSON object. When setmPostDataInInit(true) was
 * called beforehand and the SDK has a SDC_DEVICE_INFO_URL prop, it queues that JSON as a POST on
 * the "UniSDK" HTTP queue. Otherwise the JSON is built and then dropped.
 */
package com.elravo.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts the "ngdevice" switch turns on. With "ngdevice_init_post" they are posted to
 * SDC_DEVICE_INFO_URL as soon as they are gathered.
 */
public class DeviceDataCenter {
    private static final DeviceDataCenter instance = new DeviceDataCenter();
    /**
     * False until it is set, so by default nothing is posted. It is read only inside
     * initDeviceInfos.
     */
    private boolean mPostDataInInit;

    public static DeviceDataCenter getInstance() {
        return instance;
    }

    public void setmPostDataInInit(boolean post) {
        mPostDataInInit = post;
    }

    public synchronized void initDeviceInfos(Context ctx) {
        JSONObject json = new JSONObject();
        try {
            json.put("project", "unisdk");
            json.put("source", "unisdk");
            json.put("type", "device_info");
            json.put("udid", UniSdkUtils.getDeviceUDID(ctx));
            json.put("device_model", UniSdkUtils.getMobileModel());
            json.put("os_name", "android");
            json.put("os_ver", UniSdkUtils.getMobileVersion());
            json.put("network", NetConnectivity.getNetworkType(ctx));
            // Booleans are sent as 1 or 0.
            json.put("is_emulator", UniSdkUtils.isEmulator(ctx) ? 1 : 0);
            json.put("is_root", UniSdkUtils.isDeviceRooted() ? 1 : 0);
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "initDeviceInfos:" + e.getMessage());
        }
        String url = SdkMgr.getInst() != null ? SdkMgr.getInst().getPropStr("SDC_DEVICE_INFO_URL") : null;
        // No SDK instance, or an empty or missing URL, skips the post even when posting is on.
        if (mPostDataInInit && !TextUtils.isEmpty(url)) {
            HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
            item.method = "POST";
            item.url = url;
            item.setBody(json.toString());
            // The "SDC" transParam tags this item on the queue.
            item.transParam = "SDC";
            HTTPQueue.getInstance("UniSDK").addItem(item);
        }
    }
}
