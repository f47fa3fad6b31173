/*
 * Reads the package file once in the constructor, then answers verifySkin and getPackageName from
 * that parsed PackageInfo. SkinPackageParser uses both before loading the skin's resources.
 */
package com.elravo.core.skins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

/**
 * Checks a skin package file before its resources are loaded.
 */
class SkinSecurity {

    /**
     * null when the file could not be parsed.
     */
    private final PackageInfo info;

    SkinSecurity(Context context, String path) {
        PackageInfo parsed = null;
        try {
            // getPackageArchiveInfo parses an APK file without installing it, and GET_SIGNATURES
            // asks for its signatures to be filled in.
            parsed = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            parsed = null;
        }
        this.info = parsed;
    }

    /**
     * True when the package read in the constructor is a readable APK with a package name and at
     * least one signature.
     */
    boolean verifySkin(String path) {
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            return false;
        }
        Signature[] signatures = info.signatures;
        return signatures != null && signatures.length > 0;
    }

    /**
     * The skin's package name, or null when the file could not be read.
     */
    String getPackageName() {
        return info == null ? null : info.packageName;
    }
}
