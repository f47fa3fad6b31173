/*
 * handleResult ignores base and errCode and always returns false, so the caller goes on.
 */
package com.elravo.sdk.base.function;

import com.elravo.sdk.base.SdkBase;

/**
 * Real-name results that take the login over. This build has no such result, so the login always
 * goes on.
 */
public class RealNameHandler {

    /** True when the result was taken over here and the login must not go on. */
    public static boolean handleResult(SdkBase base, int errCode) {
        return false;
    }
}
