/*
 * Reports a verification's success or failure, each with a code and a message.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnVerifyListener {
    void onSuccess(int code, String msg);
    void onFailure(int code, String msg);
}
