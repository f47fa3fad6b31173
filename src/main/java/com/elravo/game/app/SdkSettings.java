/*
 * Holds mutable SDK settings: permission switches, login and first-open flags, host addresses,
 * language and image saving. restore fills the fields from a saved Bundle, and setHost writes both
 * host fields at once. firstOpen is read and written through synchronized methods, and
 * hasStoragePermission combines SdkContext options, these settings and a runtime permission check.
 */
package com.elravo.game.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.elravo.game.GameLanguage;
import com.elravo.game.GameUtils;
import com.elravo.game.widgets.AlerterLog;

public final class SdkSettings {
    public boolean enableRequestPermission = false;
    public boolean enableRequestPermissionRetry = true;
    public boolean hasRequestPermission = false;
    public boolean enableDebug = false;
    public String skinPath = null;
    public boolean firstLogin = true;
    public boolean hasMinor = false;
    public String defaultHost = "https://api.gamesdk.example";
    public String host = "https://api.gamesdk.example";
    public GameLanguage language = GameLanguage.EN;
    public boolean saveImage = true;
    public boolean firstOpen = true;
    public boolean checkGuestBound = false;
    public boolean fallbackToGuest = false;

    /**
     * True as soon as one condition holds: permission requests are off in the options, a request
     * was already recorded in settings, or WRITE_EXTERNAL_STORAGE is granted.
     */
    public static boolean hasStoragePermission(Context context) {
        if (!SdkContext.getInstance().isPermissionRequestEnabled() || SdkContext.getSettings().hasRequestPermission || GameUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return true;
        }
        return false;
    }

    /**
     * Missing keys fall back to per-key defaults that may differ from the field initialisers:
     * hasRequestPermission becomes true and firstOpen becomes false when absent.
     */
    public final void restore(Bundle bundle) {
        if (bundle != null) {
            this.enableRequestPermission = bundle.getBoolean("enableRequestPermission");
            this.enableRequestPermissionRetry = bundle.getBoolean("enableRequestPermissionRetry", true);
            this.hasRequestPermission = bundle.getBoolean("hasRequestPermission", true);
            this.skinPath = bundle.getString("skinPath", "");
            this.firstLogin = bundle.getBoolean("isFirstLogin", true);
            this.defaultHost = bundle.getString("default_host", "https://api.gamesdk.example");
            this.host = bundle.getString("host", "https://api.gamesdk.example");
            this.language = GameLanguage.getInstance(bundle.getInt("language", GameLanguage.EN.index()));
            this.saveImage = bundle.getBoolean("save_image", true);
            this.hasMinor = bundle.getBoolean("has_minor");
            this.firstOpen = bundle.getBoolean("is_first_open", false);
        }
    }

    /**
     * Empty or null input is ignored, so both hosts keep their current value; otherwise
     * defaultHost and host are set together.
     */
    public final void setHost(String str) {
        AlerterLog.debug("initHost:" + str);
        if (!TextUtils.isEmpty(str)) {
            this.defaultHost = str;
            this.host = str;
        }
    }

    /**
     * Synchronized with isFirstOpen so a reader on another thread sees the latest write.
     */
    public final synchronized void setFirstOpen(boolean z) {
        AlerterLog.debug("setFirstOpen:" + z);
        this.firstOpen = z;
    }

    public final synchronized boolean isFirstOpen() {
        AlerterLog.debug("isFirstOpen:" + this.firstOpen);
        return this.firstOpen;
    }
}
