/*
 * Holds feature switches fetched from a URL. start reads the URL property on the caller's thread,
 * then fetches and merges the answer on a new thread. It hands the callback a copy of the map.
 * Every access locks on the map and readers always get copies, so the shared map changes only
 * inside start.
 */
package com.elravo.sdk.base;

import android.text.TextUtils;

import com.elravo.sdk.base.utils.NetUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Remote feature switches (SDK_SWITCHER_URL answers a JSON object of booleans, such as ngdevice
 * and ngdevice_init_post). Without the URL or an answer every switch stays off.
 */
public class SDKSwitcher {
    private static final SDKSwitcher instance = new SDKSwitcher();
    /**
     * Shared across fetches: keys in a later answer overwrite, and keys it lacks keep their old
     * values.
     */
    private final HashMap<String, Boolean> switcherMap = new HashMap<String, Boolean>();

    public interface ParseDoneCallback {
        void onResult(HashMap<String, Boolean> switcherMap);
    }

    public static SDKSwitcher getInstance() {
        return instance;
    }

    public HashMap<String, Boolean> getSDKSwitcherMap() {
        synchronized (switcherMap) {
            // A copy, so callers can change it without touching the shared switches.
            return new HashMap<String, Boolean>(switcherMap);
        }
    }

    /** Fetches the switches on a new thread, then calls back there. */
    public void start(final ParseDoneCallback callback) {
        GamerInterface gi = SdkMgr.getInst();
        // Read before the thread starts. With no main channel yet, the URL is null and nothing is
        // fetched.
        final String url = gi != null ? gi.getPropStr("SDK_SWITCHER_URL") : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No URL gives a null result, which is parsed below as an empty object.
                String result = TextUtils.isEmpty(url) ? null : NetUtil.doGetOnce(url);
                try {
                    JSONObject json = new JSONObject(result == null ? "{}" : result);
                    synchronized (switcherMap) {
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String k = it.next();
                            // Values that aren't booleans or "true"/"false" text count as false;
                            // for example, 1 gives false.
                            switcherMap.put(k, json.optBoolean(k, false));
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including invalid JSON, is logged as a warning, and switches
                    // merged before it stay.
                    UniSdkUtils.w("UniSDK Base", "SDKSwitcher: " + e.getMessage());
                }
                if (callback != null) {
                    // Runs on the worker thread, even after a failure.
                    callback.onResult(getSDKSwitcherMap());
                }
            }
        }).start();
    }
}
