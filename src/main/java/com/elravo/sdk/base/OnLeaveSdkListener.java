/*
 * Reports with a code that the player has left the SDK.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnLeaveSdkListener {
    void leaveSdk(int code);
}
