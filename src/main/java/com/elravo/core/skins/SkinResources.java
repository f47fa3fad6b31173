/*
 * Resources subclass that SkinResourceUtils.getResources builds as a skin's Resources.
 */
package com.elravo.core.skins;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Resources over a skin package's assets, with the app's display metrics and configuration.
 */
class SkinResources extends Resources {

    /**
     * orig is the app's Resources the skin stands in for; only its metrics and configuration,
     * passed alongside, are used.
     */
    SkinResources(Resources orig, AssetManager assets, DisplayMetrics metrics, Configuration config) {
        // Only the public Resources constructor is called; orig is not stored, so nothing from it
        // is kept after construction.
        super(assets, metrics, config);
    }
}
