/*
 * Reports login completion with a code, message and login JSON string.
 */
package com.elravo.sdk.base.callback;

public interface LoginCallback {
    void onLoginDone(int code, String msg, String loginJson);
}
