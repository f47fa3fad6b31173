/*
 * A singleton that forwards extendFunc to the main channel's ntExtendFunc, and logs and drops
 * calls made before SdkMgr has a main channel.
 */
package com.elravo.sdk.base;

/** A second facade on the channel layer: hands its calls on to SdkMgr's main channel. */
public class SDKManager {
    private static final SDKManager instance = new SDKManager();

    public static SDKManager getInstance() {
        return instance;
    }

    public void extendFunc(String json) {
        GamerInterface gamer = SdkMgr.getInst();
        // getInst is null until SdkMgr.init has run, so the JSON is logged and dropped, not
        // queued.
        if (gamer == null) {
            UniSdkUtils.e("UniSDK Base", "SDKManager extendFunc before init: " + json);
            return;
        }
        gamer.ntExtendFunc(json);
    }
}
