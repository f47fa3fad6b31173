/*
 * Static helpers behind SkinPackageParser. copySkinFromAssets puts an asset skin on disk, and
 * getAssetManager opens a package file through the hidden addAssetPath method. getResources wraps
 * that AssetManager in SkinResources with a chosen locale, and getTypeface loads a font from
 * assets or from a file. replaceContextResources swaps a context's Resources by reflection.
 * copySkinFromAssets depends on SkinManager.hasLoaded, and changeLocale alters the process default
 * Locale, so calls have effects beyond their return values.
 */
package com.elravo.core.skins;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import com.elravo.core.logs.LoggingCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 工具类，提供创建typeface，解析皮肤文件
 */
class SkinResourceUtils {

    /**
     * Returns null when there is no AssetManager, the path is empty or the font can't be loaded,
     * so callers get no Typeface rather than an exception.
     */
    static Typeface getTypeface(String fontPath,
                                AssetManager assetManager) {
        Typeface typeface = null;
        if (assetManager != null && !TextUtils.isEmpty(fontPath)) {
            LoggingCore.d("font origin path:" + fontPath);
            try {
                if (fontPath != null) {
                    // The text after the first "assets/" becomes the asset name, e.g.
                    // "assets/fonts/a.ttf" gives "fonts/a.ttf". A path containing "assets" but not
                    // "assets/" makes the split index fail, and the result is null.
                    if (fontPath.contains("assets")) {
                        fontPath = fontPath.split("assets/", 2)[1];
                        LoggingCore.d("font path:" + fontPath);
                        typeface = Typeface.createFromAsset(assetManager,
                                fontPath);
                    } else {
                        // A path without "assets" is read as a file on disk.
                        typeface = Typeface.createFromFile(fontPath);
                    }
                }
            } catch (Exception e) {
                typeface = null;
            }
        }

        return typeface;
    }

    static void copySkinFromAssets(Context context, String toPath,
                                   String fromPath) throws IOException {
        if (toPath == null) {
            throw new IOException("file path is null");
        }
        File outputSkinFile = new File(toPath);
        // An existing copy is reused only after a load has finished in this process, so the first
        // load always overwrites the file.
        if (outputSkinFile.exists() && SkinManager.getInstance().hasLoaded()) {
            return;
        }
        // Failures to open the asset or write the file are thrown, so initSkin ends with no proxy
        // skin.
        InputStream is = context.getAssets().open(fromPath);
        // false truncates any older copy instead of appending to it.
        FileOutputStream os = new FileOutputStream(toPath, false);
        byte buffer[] = new byte[1024];
        int temp = is.read(buffer);
        // Copies in 1024-byte chunks until read returns 0 or -1.
        while (temp > 0) {
            os.write(buffer, 0, temp);
            temp = is.read(buffer);
        }
        os.flush();
        is.close();
        os.close();
        return;
    }

    /**
     * A null path, or any reflection failure, returns the app's own assets. The caller then gets
     * the app's resources instead of the skin's.
     */
    static AssetManager getAssetManager(Context context, String path) {
        if (path == null) {
            return context.getAssets();
        }
        try {
            // The AssetManager is created reflectively, and the package path is added through the
            // hidden addAssetPath method looked up by name.
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod(
                    "addAssetPath", String.class);
            addAssetPath.invoke(assetManager, path);
            return assetManager;
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
            return context.getAssets();
        }
    }

    /**
     * An Activity is unwrapped to its base context, whose private mResources field is replaced.
     * Failures are only printed and leave the context unchanged.
     */
    static void replaceContextResources(Context context,
                                        Resources resources) {
        try {
            if (context instanceof Activity) {
                context = ((Activity) context).getBaseContext();
            }
            // Every declared field name of the context's class is logged before the lookup.
            Field[] contextfield = context.getClass().getDeclaredFields();
            for (int i = 0, l = contextfield.length; i < l; i++) {
                LoggingCore.d("field:"
                        + contextfield[i].getName());
            }
            // getDeclaredField looks only at that exact class, not its superclasses, so a context
            // whose class doesn't declare mResources ends in the catch.
            Field field = context.getClass().getDeclaredField("mResources");
            field.setAccessible(true);
            field.set(context, resources);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Resources getResources(Resources res,
                                  AssetManager assetManager, String language, String country) {

        LoggingCore.d("orientation:" + res.getConfiguration().orientation);
        // A copy, so the app's own Configuration is not changed by the locale below.
        Configuration conf = new Configuration(res.getConfiguration());
        // changeLocale also sets the process-wide default Locale as a side effect.
        Locale l = changeLocale(language, country);
        // setLocale is used above API 17, and the public locale field otherwise.
        if (Build.VERSION.SDK_INT > 17) {
            conf.setLocale(l);
        } else {
            conf.locale = l;
        }
        // Metrics come from the app's Resources, so sizes match the running display.
        return new SkinResources(res, assetManager,
                res.getDisplayMetrics(), conf);
    }

    public static Locale changeLocale(String language, String country) {
        // Example: changeLocale("zh", "") returns zh_US and makes it the default for the whole
        // process.
        Locale locale = getLocale(language, country);
        Locale.setDefault(locale);
        return locale;
    }

    /**
     * An empty or null language defaults to "en" and an empty or null country to "US".
     */
    private static Locale getLocale(String languageCode, String countryName) {
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = "en";
        }
        if (TextUtils.isEmpty(countryName)) {
            countryName = "US";
        }
        return new Locale(languageCode, countryName);
    }
}
