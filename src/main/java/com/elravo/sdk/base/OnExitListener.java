/*
 * Asks the game to exit, or says the exit view failed to open.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnExitListener {
    void exitApp();
    void onOpenExitViewFailed();
}
