package com.elravo.sdk.base;

/**
 * Holds the main channel's SdkBase, the object a game drives through GamerInterface. The start
 * that builds the main channel and its children hands it in with setInst.
 */
public class SdkMgr {
    private static final String BASE_VERSION = "1.0.0";
    private static volatile SdkBase inst;

    public static GamerInterface getInst() {
        return inst;
    }

    static void setInst(SdkBase base) {
        inst = base;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }
}
