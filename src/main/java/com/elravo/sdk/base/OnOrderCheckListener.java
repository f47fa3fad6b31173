/*
 * Two hand-backs of an OrderInfo: one when its check ends, one when it is consumed.
 */
package com.elravo.sdk.base;

/** Game callback of the channel layer. */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);
    void orderConsumeDone(OrderInfo orderInfo);
}
