/*
 * Reports the protocol step's result code to the game.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnProtocolFinishListener {
    void onProtocolFinish(int code);
}
