/*
 * Callers read the advertising id from getCachedGaid's return value and must handle null; the
 * shown body never calls the Callback it receives.
 */
package com.elravo.sdk.base.utils;

/**
 * The Google advertising id. No advertising-id service is bound in this build, so no id is cached
 * and the callback is never called.
 */
public class GaidUtils {
    public interface Callback {
        void done(String gaid);
    }

    /** Always null here, since no id is cached (see above). */
    public static String getCachedGaid(Callback callback) {
        return null;
    }
}
