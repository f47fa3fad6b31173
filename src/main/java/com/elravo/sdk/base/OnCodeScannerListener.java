/*
 * Returns a code scanner's result code and text to the game.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnCodeScannerListener {
    void codeScannerFinish(int code, String result);
}
