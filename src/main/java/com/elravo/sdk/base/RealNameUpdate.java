/*
 * Hands the REAL_NAME_VERIFIED property to a listener at once, on the caller's thread.
 */
package com.elravo.sdk.base;

/** The account's real-name state as the last sauth left it (REAL_NAME_VERIFIED, -1 unknown). */
public class RealNameUpdate {

    public interface RealNameUpdateListener {
        void onRealNameUpdate(int status);
    }

    public static void checkRealName(SdkBase base, RealNameUpdateListener listener) {
        if (listener != null) {
            // Runs synchronously; with a null listener the property is not read at all.
            listener.onRealNameUpdate(base.getPropInt("REAL_NAME_VERIFIED", -1));
        }
    }
}
