/*
 * A static map from methodId to the set of SDKs registered for it. All access to the map is
 * synchronized on the class, and readers get copies.
 */
package com.elravo.sdk.base.function;

import android.content.Context;

import com.elravo.sdk.base.SdkBase;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The extend-function registry: SDKs register for a methodId (registerExtendFuncMethod) and get
 * that call first when it is broadcast. extendFuncForInner handles the calls the base layer
 * answers itself, before any broadcast.
 */
public class ExtendFunc {
    /**
     * One set per methodId, so registering an equal SDK again for the same methodId adds no second
     * entry.
     */
    private static final Map<String, HashSet<SdkBase>> registry = new HashMap<String, HashSet<SdkBase>>();

    public static synchronized void register(String methodId, SdkBase sdk) {
        HashSet<SdkBase> set = registry.get(methodId);
        if (set == null) {
            set = new HashSet<SdkBase>();
            registry.put(methodId, set);
        }
        set.add(sdk);
    }

    /** A copy of the SDKs registered for methodId, or null. */
    public static synchronized HashSet<SdkBase> getInst(String methodId) {
        HashSet<SdkBase> set = registry.get(methodId);
        // The copy lets a caller iterate over it while others register. The result is null, not an
        // empty set, when nobody has registered.
        return set == null ? null : new HashSet<SdkBase>(set);
    }

    /**
     * The calls the base layer answers itself, before any broadcast. This build has none, so every
     * call is broadcast.
     */
    public static boolean extendFuncForInner(SdkBase base, Context ctx, String methodId, JSONObject params,
            Object... objs) {
        // false tells the caller the call was not answered here.
        return false;
    }
}
