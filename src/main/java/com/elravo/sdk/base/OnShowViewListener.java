/*
 * Reports a shown view's stages: opened, rewarded, failed or closed.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnShowViewListener {
    void onRewarded();
    void onOpened();
    void onFailed();
    void onClosed();
}
