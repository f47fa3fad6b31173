/*
 * Holds one share request's channel code and turns the request into a JSON string to pass on.
 */
package com.elravo.sdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A share request. The channel code picks the SDK that shares it: 100-106, 117, 118 ngshare;
 * 108, 115, 116, 307 facebook_sdk; 111, 202, 306 twitter; 114 line.
 */
public class ShareInfo {
    private int shareChannel;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    /**
     * A null info gives "{}". A JSONException is only logged, and the object built so far is still
     * returned. Example: channel 114 gives {"shareChannel":114}.
     */
    public static String obj2JsonStr(ShareInfo info) {
        JSONObject json = new JSONObject();
        if (info != null) {
            try {
                json.put("shareChannel", info.shareChannel);
            } catch (JSONException e) {
                UniSdkUtils.d("UniSDK Base", "ShareInfo json:" + e.getMessage());
            }
        }
        return json.toString();
    }
}
