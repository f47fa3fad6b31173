/*
 * Holds the host app's package name, version name, version code and label, plus its application
 * context, in one process-wide instance that init fills and the getters read.
 */
package com.elravo.core.others;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the host app, read once in init(Activity). Before init, or when the package can't
 * be read, the strings are "" and the version code is 0. Same data as the suspension module's
 * AppInfo2, here as the SDK-wide singleton with getters.
 */
public final class AppInfo {

    private static final AppInfo instance = new AppInfo();

    private Context context;

    private String packageName = "";

    private String version = "";

    private int versionCode;

    private String appName = "";

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return instance;
    }

    /**
     * Keeps only the application context, so the Activity is not held.
     */
    public synchronized void init(Activity activity) {
        this.context = activity.getApplicationContext();
        try {
            PackageManager pm = activity.getPackageManager();
            // Flags 0 ask only for the basic package fields.
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
            this.packageName = info.packageName;
            // versionName may be absent from the manifest, so null is stored as "".
            this.version = info.versionName == null ? "" : info.versionName;
            this.versionCode = info.versionCode;
            // The label is a CharSequence and is turned into a plain String.
            this.appName = String.valueOf(pm.getApplicationLabel(activity.getApplicationInfo()));
        } catch (PackageManager.NameNotFoundException e) {
            // Only the package name is recovered here. Version, code and label keep their earlier
            // values, which are "" and 0 if init never succeeded.
            this.packageName = activity.getPackageName();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppName() {
        return appName;
    }
}
