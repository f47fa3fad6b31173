/*
 * Reports a purchase outcome with a code, message and order-status JSON.
 */
package com.elravo.sdk.base.callback;

public interface OrderCallback {
    void onOrderPurchased(int code, String msg, String orderStatusJson);
}
