/*
 * Reports whether push requests succeeded: cancel, get, set and push send, plus a code for a local
 * send.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnPushListener {
    void onCancelLocalPushFinished(boolean success);
    void onGetUserPushFinished(boolean success);
    void onSendLocalNotificationFinished(int code);
    void onSendPushNotificationFinished(boolean success);
    void onSetUserPushFinished(boolean success);
}
