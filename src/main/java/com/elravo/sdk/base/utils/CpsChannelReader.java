/*
 * Reads the zip comment of the installed APK through ZipFile.
 */
package com.elravo.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.zip.ZipFile;

/** The app channel a distributor wrote into the APK's zip comment ("" when there is none). */
public class CpsChannelReader {

    public static String getAppchannel(Context ctx) {
        String apk = ctx.getApplicationInfo().sourceDir;
        // An empty source path, an APK that can't be opened, or a missing comment all give "".
        // Surrounding whitespace is trimmed.
        if (TextUtils.isEmpty(apk)) {
            return "";
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
