/*
 * Receives NetUtil.wget's result on the background thread that fetched it, not on the UI thread.
 */
package com.elravo.sdk.base.utils;

/** The body NetUtil.wget fetched, or null when the request failed. */
public interface WgetDoneCallback {
    void ProcessResult(String result);
}
