/*
 * Reports the active network as one of a few lowercase labels, read from ConnectivityManager each
 * time it is called.
 */
package com.elravo.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of network the device is on: "wifi", "mobile", "none" or the type's name. */
public class NetConnectivity {

    public static String getNetworkType(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not connected counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Any other network type returns its type name lowercased.
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            // Any failure, such as a null context or a refused system call, gives "unknown", which
            // is distinct from "none".
            return "unknown";
        }
    }
}
