/*
 * Hands the game the result text of a QR code creation.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnQRCodeListener {
    void createQRCodeDone(String result);
}
