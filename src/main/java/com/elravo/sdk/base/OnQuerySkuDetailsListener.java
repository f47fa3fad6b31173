/*
 * Hands the game the SKU details list that a query returned.
 */
package com.elravo.sdk.base;

import java.util.List;

/** Game callback of the channel layer. */
public interface OnQuerySkuDetailsListener {
    void querySkuDetailsFinished(List<SkuDetailsInfo> list);
}
