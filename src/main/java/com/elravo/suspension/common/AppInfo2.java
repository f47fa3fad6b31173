/*
 * Captures the host application's package name, version name, version code and label as strings
 * when built from a Context, and keeps an application-level context. If the lookup fails, the
 * error is logged and any field not yet filled keeps its empty-string default.
 */
package com.elravo.suspension.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elravo.suspension.crypto.SuspensionLog;

public final class AppInfo2 {

    /*游戏客户端基本信息*/
    public String packageName = "";

    public Context context;

    private String appName = "";

    public String versionCode = "";

    public String versionName = "";

    public AppInfo2() {

    }

    public AppInfo2(Context _context) {
        // An Activity is replaced by its application context, so the stored reference does not
        // keep that Activity alive; any other context is stored as given.
        if (_context instanceof Activity) {
            this.context = _context.getApplicationContext();
        } else {
            context = _context;
        }

        try {
            PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);

            this.packageName = packageInfo.packageName;
            this.versionName = String.valueOf(packageInfo.versionName);
            this.versionCode = String.valueOf(packageInfo.versionCode);
            this.appName = String.valueOf(_context.getPackageManager().getApplicationLabel(_context.getApplicationInfo()));
            SuspensionLog.debug("解析AppInfo成功");
        }catch (PackageManager.NameNotFoundException ex){
            SuspensionLog.logError(ex);
        } catch (Exception e) {
            SuspensionLog.logError(e);
        }

    }
}
