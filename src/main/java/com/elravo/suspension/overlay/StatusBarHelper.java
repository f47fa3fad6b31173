/*
 * Reads the platform's internal status bar height dimension id by reflection and converts it to
 * pixels through the activity's resources. Any exception along the way is printed, and the method
 * returns 0.
 */
package com.elravo.suspension.overlay;

import android.app.Activity;

/**
 * 获取状态栏高度：通过反射，获取r/dimen文件夹中的高度；
 */
public final class StatusBarHelper {
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int status_bar_height = (Integer) clazz.getField("status_bar_height").get(object);
            statusBarHeight = activity.getResources().getDimensionPixelSize(status_bar_height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
