/*
 * Reports a logout's result code to the game.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
