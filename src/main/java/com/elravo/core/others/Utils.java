package com.elravo.core.others;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class Utils {

    private Utils() {
    }

    /**
     * Opens url with ACTION_VIEW. False for an empty url or when nothing could start it.
     */
    public static boolean openBrowser(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
