package com.elravo.sdk.base.utils;

/** The answer to one queued HTTP request; the result is null or empty when none came. */
public interface HTTPCallback {
    /** Returns true when the request should be sent again (while it has retries left). */
    boolean processResult(String result, String transParam);
}
