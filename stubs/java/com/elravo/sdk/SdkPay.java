/*
 * Stand-in for the pay channel ("channel_pay") that the login channel hands its orders to: a
 * billing service that can't be had here. Every order answers unpaid, as when the buyer leaves
 * the payment without paying: the order goes back through checkOrderDone with status 0.
 */
package com.elravo.sdk;

import android.content.Context;

import com.elravo.sdk.base.OnFinishInitListener;
import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SdkBase;

public class SdkPay extends SdkBase {

    public SdkPay(Context context) {
        super(context);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    @Override
    public String getChannel() {
        return "channel_pay";
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
        orderInfo.setOrderStatus(0);
        checkOrderDone(orderInfo);
    }

    @Override
    public void login() {
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }
}
