/*
 * Tells the game it was entered from a message, with text and extra, or that a notification
 * arrived.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnReceiveMsgListener {
    void onEnterGame(String msg, String extra);
    void onReceivedNotification();
}
