/*
 * Tells the game when connecting, disconnecting or choosing a channel option has finished.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnConnectListener {
    void onConnectToChannelFinished(int code);
    void onDisConnectToChannelFinished(int code);
    void onSelectChannelOptionFinished(boolean success);
}
