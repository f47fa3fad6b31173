/*
 * Reports the init result code; Sdkprotocol sends 0 at once.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnFinishInitListener {
    void finishInit(int code);
}
