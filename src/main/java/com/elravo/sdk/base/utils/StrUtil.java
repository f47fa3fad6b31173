/*
 * Holds static helpers the channel code shares. They cover an alert shown on the UI thread, adding
 * keys to a JSON text, and converting between JSON objects and sorted maps. A Base64 check and a
 * trim for config values complete the set. The JSON-to-map and map-to-JSON pair recurse into
 * nested objects.
 */
package com.elravo.sdk.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** JSON, map and text helpers of the channel layer. */
public class StrUtil {
    /** Shows a plain alert with an OK button on the Activity's UI thread. */
    public static void showAlertDialog(final Activity activity, final String title, final String msg) {
        // A null Activity shows nothing, so no alert appears.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    /** Returns json with the keys set to the values; json itself if it is not a JSON object. */
    public static String getAppendedJsonStr(String json, String[] keys, String[] values) {
        try {
            // Empty or null input starts from an empty object, so the result is then a JSON object
            // holding only the given keys.
            JSONObject obj = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            // Stops at the shorter array: three keys with two values set only the first two.
            for (int i = 0; i < keys.length && i < values.length; i++) {
                obj.put(keys[i], values[i]);
            }
            return obj.toString();
        } catch (JSONException e) {
            return json;
        }
    }

    /**
     * Parses a JSON object into a sorted map: nested objects become TreeMaps, integral numbers
     * Integers (or Longs), arrays JSONArrays, everything else its JSON value.
     */
    public static Map<String, Object> jsonToMapSet(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    private static TreeMap<String, Object> toMap(JSONObject obj) throws JSONException {
        // TreeMap keeps the keys in sorted order, whatever order the JSON had.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String k = it.next();
            Object v = obj.get(k);
            if (v instanceof JSONObject) {
                v = toMap((JSONObject) v);
            } else if (v instanceof Long && (Long) v == ((Long) v).intValue()) {
                v = ((Long) v).intValue();
            }
            map.put(k, v);
        }
        return map;
    }

    /** The reverse of jsonToMapSet: nested maps become JSON objects. */
    public static JSONObject mapToJson(Map<?, ?> map) {
        JSONObject obj = new JSONObject();
        if (map == null) {
            return obj;
        }
        try {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = e.getValue();
                // Only Map values recurse; lists and other values are put as they are.
                if (v instanceof Map) {
                    v = mapToJson((Map<?, ?>) v);
                }
                // A null value is stored as JSONObject.NULL, so the key is kept in the object.
                obj.put(String.valueOf(e.getKey()), v == null ? JSONObject.NULL : v);
            }
        } catch (JSONException e) {
            // put rejects values such as NaN; that surfaces as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return obj;
    }

    public static Map<String, String> jsonToStrMap(JSONObject obj) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String k = it.next();
            // optString gives every value as text, so a nested object arrives as its JSON string.
            map.put(k, obj.optString(k));
        }
        return map;
    }

    /** True for text that is Base64 and decodes to something; JSON text is never taken as Base64. */
    public static boolean isBase64(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String t = text.trim();
        // The class allows only the standard alphabet plus line breaks, so URL-safe text
        // containing - or _ is rejected before decoding.
        if (t.startsWith("{") || t.startsWith("[") || !t.matches("[A-Za-z0-9+/=\\r\\n]+")) {
            return false;
        }
        try {
            // Bad padding makes decode throw, which gives false; so does text that decodes to no
            // bytes.
            return Base64.decode(t, Base64.DEFAULT).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The server key the data files were made with; nothing here reads values sealed with it. */
    public static void setKey(String serverKey) {
    }

    /** A config value as it is used: trimmed of the blanks a hand-edited data file leaves. */
    public static String validate(String value) {
        // A null value stays null, so callers can still tell a missing value from a present one.
        return value == null ? null : value.trim();
    }
}
