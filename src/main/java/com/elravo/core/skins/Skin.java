/*
 * Plain holder of one skin's Resources, AssetManager, Theme, package name, Typeface and path;
 * SkinPackageParser fills its public fields directly.
 */
package com.elravo.core.skins;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * The resources of one skin: a skin package's, or the app's own as the origin.
 */
public class Skin {
    public Resources mRes;
    public AssetManager mAssetManager;
    public Resources.Theme mTheme;
    public String mPackageName;
    public Typeface mTypeface;
    /**
     * The path the skin was requested with; for an asset skin this is the asset name, not the
     * copied file.
     */
    public String path;

    public Skin() {
    }

    /**
     * Drops every reference, so a skin that was replaced holds no resources.
     */
    public void reset() {
        mRes = null;
        mAssetManager = null;
        mTheme = null;
        mPackageName = null;
        mTypeface = null;
        path = null;
    }
}
