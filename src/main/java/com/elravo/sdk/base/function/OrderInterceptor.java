package com.elravo.sdk.base.function;

import android.content.Context;

import com.elravo.sdk.base.OrderInfo;

/** Rules that stop an order before it is set up. This build has none, so every order goes on. */
public class OrderInterceptor {

    /** True when the order was stopped (and has been answered) here. */
    public static boolean intercept(Context ctx, OrderInfo orderInfo, boolean cachedOrderInfoOnly) {
        // Ignores all its arguments. Returning false sends the caller on to set up the order.
        return false;
    }
}
