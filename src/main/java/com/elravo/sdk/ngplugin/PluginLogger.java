/*
 * Writes plugin messages to Logcat at debug level under the tag NgPlugin.
 */
package com.elravo.sdk.ngplugin;

import android.util.Log;

public final class PluginLogger {
    private static final String TAG = "NgPlugin";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
