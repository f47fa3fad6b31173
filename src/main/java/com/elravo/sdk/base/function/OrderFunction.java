/*
 * Hands each order to a new JfGas built on the given SdkBase. No state is kept between orders.
 */
package com.elravo.sdk.base.function;

import com.elravo.sdk.base.JfGas;
import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SdkBase;

/** The order step of the new procedure: every order is created on the GAS3 pay server. */
public class OrderFunction {

    public static void continueOrderSetting(SdkBase base, OrderInfo orderInfo) {
        new JfGas(base).createOrder(orderInfo);
    }
}
