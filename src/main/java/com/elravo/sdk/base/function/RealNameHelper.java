/*
 * Stores a status as an int prop on the SDK and as a string in the caller's map.
 */
package com.elravo.sdk.base.function;

import com.elravo.sdk.base.SdkBase;

import java.util.Map;

/**
 * A channel's real-name check result: kept as REAL_NAME_VERIFIED and sent along with the next
 * sauth (authExtraParams) as realname_status.
 */
public class RealNameHelper {

    public static void onRealNameChecked(SdkBase base, Map<String, String> authExtraParams, int status) {
        base.setPropInt("REAL_NAME_VERIFIED", status);
        // authExtraParams must be non-null and mutable. Example: status 1 puts "1".
        authExtraParams.put("realname_status", String.valueOf(status));
    }
}
