/*
 * Builds JSON payloads for activation, login-role and create-role reports. The data comes from
 * device ids, the current SdkMgr instance's props and a foreground-time counter. onResume, onStop
 * and onLogout must be called at the matching lifecycle points. resumedAt marks the start of the
 * open foreground span, and foregroundMs sums the finished spans. buildDrpfData adds the running
 * total as online_time, and the role builders add role fields on top of it.
 */
package com.elravo.sdk.base.function;

import android.content.Context;

import com.elravo.sdk.base.GamerInterface;
import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activation reports of the new procedure (DRPF types Activation, LoginUI, LoginRole,
 * CreateRole): who, where and how long the game has been in the foreground.
 */
public class ActivationInfoBuilder {
    /**
     * Set to 0 when no foreground span is open. Both fields are guarded by the class lock.
     */
    private static long resumedAt;
    private static long foregroundMs;

    public static synchronized void onResume() {
        resumedAt = System.currentTimeMillis();
    }

    public static synchronized void onStop() {
        // Without this check, a stop with no resume before it, or a second stop, would add the
        // whole current epoch time to the count.
        if (resumedAt > 0) {
            foregroundMs += System.currentTimeMillis() - resumedAt;
            resumedAt = 0;
        }
    }

    public static synchronized void onLogout() {
        foregroundMs = 0;
        // The count restarts at this moment: earlier time is dropped, and the span in progress is
        // counted from here.
        resumedAt = System.currentTimeMillis();
    }

    /** The device part every activation report carries. */
    public static JSONObject build(Context ctx) {
        JSONObject json = new JSONObject();
        GamerInterface gi = SdkMgr.getInst();
        try {
            json.put("udid", UniSdkUtils.getDeviceUDID(ctx));
            json.put("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(ctx));
            // With no SdkMgr instance, app_channel is "" rather than missing.
            json.put("app_channel", gi != null ? gi.getAppChannel() : "");
            json.put("app_ver", UniSdkUtils.getAppVersionName(ctx));
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "ActivationInfoBuilder:" + e.getMessage());
        }
        return json;
    }

    public static JSONObject buildDrpfData(Context ctx) {
        JSONObject json = build(ctx);
        GamerInterface gi = SdkMgr.getInst();
        synchronized (ActivationInfoBuilder.class) {
            // Example: 90000 ms of finished spans plus 30000 ms since the last resume gives
            // online_time "120". Integer division drops any part of a second.
            long ms = foregroundMs + (resumedAt > 0 ? System.currentTimeMillis() - resumedAt : 0);
            put(json, "online_time", String.valueOf(ms / 1000));
        }
        if (gi != null) {
            put(json, "login_channel", gi.getChannel());
            put(json, "uid", gi.getPropStr("UIN"));
        }
        return json;
    }

    public static JSONObject buildLoginRoleInfo(Context ctx) {
        // Login-role and create-role payloads carry the same fields.
        return roleInfo(buildDrpfData(ctx));
    }

    public static JSONObject buildCreateRoleInfo(Context ctx) {
        return roleInfo(buildDrpfData(ctx));
    }

    private static JSONObject roleInfo(JSONObject json) {
        GamerInterface gi = SdkMgr.getInst();
        if (gi != null) {
            put(json, "role_id", gi.getPropStr("USERINFO_UID"));
            put(json, "role_name", gi.getPropStr("USERINFO_NAME"));
            put(json, "role_level", gi.getPropStr("USERINFO_GRADE"));
            put(json, "server", gi.getPropStr("USERINFO_HOSTID"));
            put(json, "server_name", gi.getPropStr("USERINFO_HOSTNAME"));
        }
        return json;
    }

    /** Nothing in this build reads the login role back, so none is kept. */
    public static void handleLoginRole(Context ctx, SdkBase base) {
    }

    /**
     * putOpt skips a null value, so a missing prop leaves its key out. A JSONException is only
     * logged.
     */
    private static void put(JSONObject json, String key, String value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "ActivationInfoBuilder:" + e.getMessage());
        }
    }
}
