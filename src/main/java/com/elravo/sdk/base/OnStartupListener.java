/*
 * Reports when startup is done, hands over the notice message, and reports a splash click.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnStartupListener {
    void startupDone();
    void getNoticeMsgDone(String msg);
    void onClickSplash();
}
