/*
 * Reports whether a share finished successfully.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnShareListener {
    void onShareFinished(boolean success);
}
