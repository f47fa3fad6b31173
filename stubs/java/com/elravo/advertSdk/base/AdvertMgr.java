/*
 * Stand-in for the ad-tracking service's AdvertMgr (outside code: an ad service that can't be had
 * here). It keeps the props it is given and records each tracked event, in order, in place of
 * sending it to the ad network; tracked() hands them back.
 */
package com.elravo.advertSdk.base;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertMgr {

    private static final String TAG = "AdvertMgr";
    private static final AdvertMgr inst = new AdvertMgr();

    private final Map<String, String> props = new HashMap<String, String>();
    private final List<String> tracked = new ArrayList<String>();
    private boolean started;

    public static AdvertMgr getInst() {
        return inst;
    }

    public synchronized void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public synchronized void init(Context context) {
        started = true;
        Log.i(TAG, "init, props=" + props);
    }

    /** Records "event channel params"; nothing is recorded before init or after exit. */
    public synchronized void trackEvent(String event, String channel, String params, Object extra) {
        if (!started) {
            Log.w(TAG, "trackEvent before init: " + event);
            return;
        }
        tracked.add(event + " " + channel + " " + params);
        Log.i(TAG, "trackEvent " + event + " -> " + channel + ": " + params);
    }

    public synchronized void exit() {
        started = false;
    }

    /** The events tracked so far, each as "event channel params". */
    public synchronized List<String> tracked() {
        return new ArrayList<String>(tracked);
    }
}
