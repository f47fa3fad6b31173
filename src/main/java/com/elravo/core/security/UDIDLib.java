/*
 * getDeviceId caches the id in a static field after the first lookup through AndroidID. initUDID
 * only computes a fresh candidate id and stores nothing.
 */
package com.elravo.core.security;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id the SDK sends as its client id: made once, then kept by AndroidID (an encrypted
 * preference with a file copy), so it stays the same across runs.
 */
public final class UDIDLib {

    /**
     * volatile, so the double-checked lookup below publishes the string safely across threads.
     */
    private static volatile String deviceId;

    private UDIDLib() {
    }

    public static String getDeviceId(Context context) {
        // An empty result is treated like none, so the lookup is tried again on the next call.
        if (TextUtils.isEmpty(deviceId)) {
            synchronized (UDIDLib.class) {
                if (TextUtils.isEmpty(deviceId)) {
                    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    deviceId = new AndroidID(app, app.getPackageName()).getKey();
                }
            }
        }
        return deviceId;
    }

    /**
     * A new id: the md5 hex of the system's ANDROID_ID, or of a random UUID when there is none.
     */
    public static String initUDID(Context context) {
        String seed = null;
        try {
            seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {
            // falls back to a random seed
        }
        if (TextUtils.isEmpty(seed)) {
            seed = UUID.randomUUID().toString();
        }
        // seed.getBytes uses the platform charset, and the 16-byte digest always gives 32 hex
        // characters.
        return SecurityUtils.hexlify(SecurityUtils.md5(seed.getBytes()));
    }
}
