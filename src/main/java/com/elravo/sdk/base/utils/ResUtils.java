/*
 * Resolves a resource name and type in the app's own package to its id through
 * Resources.getIdentifier, which gives 0 when there is none.
 */
package com.elravo.sdk.base.utils;

import android.content.Context;

/** Looks up the app's resource ids by name. */
public class ResUtils {

    public static int getResId(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }
}
