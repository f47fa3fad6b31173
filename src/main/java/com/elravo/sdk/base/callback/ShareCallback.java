/*
 * Reports share completion with a code, message and extra string.
 */
package com.elravo.sdk.base.callback;

public interface ShareCallback {
    void onShareDone(int code, String msg, String ext);
}
