package com.elravo.sdk.base.utils;

/**
 * The Google advertising id. No advertising-id service is bound in this build, so no id is cached
 * and the callback is never called.
 */
public class GaidUtils {
    private static String cachedGaid;

    public interface Callback {
        void done(String gaid);
    }

    /** The cached id, or null; callback gets an id that arrives later. */
    public static String getCachedGaid(Callback callback) {
        return cachedGaid;
    }
}
