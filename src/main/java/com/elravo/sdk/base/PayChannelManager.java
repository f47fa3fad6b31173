/*
 * Keeps two flags from the pay server: whether orders use the ally channel, and whether paying is
 * off. initAsync posts get_ff_channel through JfGas with gameid and uid, and the callback sets
 * both flags only on code 200. Any other answer, or none, leaves their earlier values.
 */
package com.elravo.sdk.base;

import com.elravo.sdk.base.utils.HTTPCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * The "allysdk" switch: after login the pay server (UNISDK_JF_GAS3_URL/get_ff_channel) says
 * whether orders go through the ally pay channel, and whether paying is off for this account.
 * Until it answers neither holds.
 */
public class PayChannelManager {
    private final SdkBase base;
    /**
     * volatile so that flags written in the HTTP callback are seen by the threads that read them.
     */
    private volatile boolean allyPay;
    private volatile boolean disabled;

    public PayChannelManager(SdkBase base) {
        this.base = base;
    }

    public boolean allyPayEnabled() {
        return allyPay;
    }

    public boolean payDisabled() {
        return disabled;
    }

    public void initAsync() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("gameid", String.valueOf(base.getPropStr("JF_GAMEID")));
        params.put("uid", String.valueOf(base.getPropStr("UIN")));
        new JfGas(base).post("get_ff_channel", params, new HTTPCallback() {
            @Override
            public boolean processResult(String result, String transParam) {
                try {
                    JSONObject json = new JSONObject(result == null ? "{}" : result);
                    if (json.optInt("code") == 200) {
                        // True only when the channel equals ALY_CHANNEL exactly; any other
                        // channel, or none, sets false.
                        allyPay = SdkBase.ALY_CHANNEL.equals(json.optString("channel"));
                        // A missing pay_disabled counts as false.
                        disabled = json.optBoolean("pay_disabled", false);
                    }
                } catch (JSONException e) {
                    UniSdkUtils.e("UniSDK Base", "get_ff_channel: " + e.getMessage());
                }
                return false;
            }
        });
    }
}
