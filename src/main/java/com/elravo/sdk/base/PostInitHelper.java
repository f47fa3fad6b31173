/*
 * Resends the waiting items of the general queue and of the "PAY" queue that JfGas posts to.
 */
package com.elravo.sdk.base;

/**
 * What runs once the init chain has been started: the HTTP items that waited for a network
 * (callbacks that asked to be sent again) are resent.
 */
public class PostInitHelper {

    /**
     * base is not read; both queues are found by name.
     */
    public static void afterInit(SdkBase base) {
        com.elravo.sdk.base.utils.HTTPQueue.getInstance(SdkBase.HTTP_QUEUE_UNISDK).checkResend();
        com.elravo.sdk.base.utils.HTTPQueue.getInstance("PAY").checkResend();
    }
}
