/*
 * Reports logout completion with a code, message and extra string.
 */
package com.elravo.sdk.base.callback;

public interface LogoutCallback {
    void onLogoutDone(int code, String msg, String ext);
}
