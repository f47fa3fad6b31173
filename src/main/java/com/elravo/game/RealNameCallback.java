/*
 * Result of openRealName and refillRealName; refillRealName can fail with 1000 or 10005.
 */
package com.elravo.game;

public interface RealNameCallback {
    void onSuccess();
    void onFailure(int code, String msg);
}
