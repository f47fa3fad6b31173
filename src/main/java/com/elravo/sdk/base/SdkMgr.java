/*
 * Builds the channel objects from an asset config and keeps the main one in a static volatile
 * field. init reads the config and builds the main channel by reflection. It then builds the child
 * and login channels and hands each group to the main channel. getInst returns null until then. A
 * main channel that can't be built stops init with an exception, while a child that fails is only
 * logged.
 */
package com.elravo.sdk.base;

import android.content.Context;

import com.elravo.sdk.base.utils.FileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the main channel's SdkBase, the object a game drives through GamerInterface. The start
 * that builds the main channel and its children hands it in with setInst.
 */
public class SdkMgr {
    private static final String BASE_VERSION = "1.0.0";
    /**
     * volatile so that a channel set by init is seen by other threads calling getInst.
     */
    private static volatile SdkBase inst;

    public static GamerInterface getInst() {
        return inst;
    }

    /**
     * Builds the SDK as the app's assets/ntunisdk_config says: CHANNEL names the main channel,
     * SDKS and LOGIN_SDKS its children, each the class com.elravo.sdk.Sdk + name built on the
     * game's Activity. The main channel is what getInst() then returns.
     */
    public static GamerInterface init(Context ctx) {
        JSONObject config;
        try {
            config = new JSONObject(FileUtil.readAssetsFileAsString(ctx, "ntunisdk_config"));
            setInst(create(ctx, config.getString("CHANNEL")));
        } catch (Exception e) {
            // A missing file, bad JSON, an absent CHANNEL or a class that can't be built all end
            // here.
            throw new IllegalStateException("ntunisdk_config: no main channel", e);
        }
        // An absent SDKS or LOGIN_SDKS array gives an empty map.
        inst.addSdkInstMap(createAll(ctx, config.optJSONArray("SDKS")));
        inst.addLoginSdkInstMap(createAll(ctx, config.optJSONArray("LOGIN_SDKS")));
        return inst;
    }

    private static SdkBase create(Context ctx, String name) throws Exception {
        // Needs a public constructor taking a Context; for example, the name "protocol" builds
        // com.elravo.sdk.Sdkprotocol.
        return (SdkBase) Class.forName("com.elravo.sdk.Sdk" + name).getConstructor(Context.class).newInstance(ctx);
    }

    /** Children keyed by their channel; one that can't be built is left out. */
    private static Map<String, SdkBase> createAll(Context ctx, JSONArray names) {
        Map<String, SdkBase> map = new HashMap<String, SdkBase>();
        for (int i = 0; names != null && i < names.length(); i++) {
            try {
                SdkBase sdk = create(ctx, names.optString(i));
                // Keyed by getChannel(), not by the config name; when two children share a
                // channel, the later one is kept.
                map.put(sdk.getChannel(), sdk);
            } catch (Exception e) {
                UniSdkUtils.e("UniSDK Base", "channel " + names.optString(i) + " not built: " + e);
            }
        }
        return map;
    }

    static void setInst(SdkBase base) {
        inst = base;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }
}
