/*
 * Builds two Skin objects in its constructor and afterwards only hands them out. The origin comes
 * from the given Context's own resources, theme and assets, and the proxy is loaded from a skin
 * package. initSkin builds the proxy: it resolves the path, copying a bare asset name into the
 * private skin directory or requiring an existing file. It then verifies the package with
 * SkinSecurity and creates an AssetManager, locale-specific SkinResources, a Typeface and a theme.
 * initSkin must run after the origin is filled, and callers must treat a null getProxy as a failed
 * load.
 */
package com.elravo.core.skins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.Theme;

import java.io.File;
import java.io.IOException;

/**
 * 进行资源解析皮肤资源，生成Skin对象
 */
class SkinPackageParser {

    /**
     * The proxy skin, which is null after any failure in loading or verification.
     */
    private Skin mSkin;

    private Skin mOrigin;


    private String skinPath;

    /**
     * Font path handed to SkinResourceUtils.getTypeface; it may name an asset or a file.
     */
    private String fontPath;

    /**
     * language and country set the skin resources' locale, which defaults to en and US when empty.
     */
    private String language;

    private String country;

    /**
     * Any failure leaves the proxy skin null, while mOrigin keeps whatever fields were filled
     * before the failure.
     */
    SkinPackageParser(Context context, String skinPath, String fontPath, String languageCode, String country) {
        try {
            this.fontPath = fontPath;
            this.language = languageCode;
            this.country = country;
            this.skinPath = skinPath;
            mSkin = new Skin();
            mOrigin = new Skin();

            mSkin.path = skinPath;
            mOrigin.path = skinPath;
            //初始化一些原始数据
            mOrigin.mRes = context.getResources();
            mOrigin.mTheme = context.getTheme();
            mOrigin.mAssetManager = context.getAssets();
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                // The host app's own package name, read back through the PackageManager; on
                // failure it becomes "".
                mOrigin.mPackageName = pi.packageName;
            } catch (Exception e) {
                mOrigin.mPackageName = "";
            }

            initSkin(context, skinPath);
        } catch (Exception e) {
            mSkin = null;
        }
    }

    private void initSkin(Context context, String destPath) {
        File skinFile = new File(destPath);
        String fileName = skinFile.getName();

        // getDir creates the private directory when it is missing, and finalPath keeps only the
        // file name; for example "dark.skin" becomes dark.skin inside that directory.
        File outputFile = context.getDir("skin", Context.MODE_PRIVATE);
        String finalPath = outputFile.getPath() + File.separator + fileName;
        try {
            // A bare file name with no parent directory is treated as an asset. It is copied into
            // the private "skin" directory under the same name, and that copy is what gets loaded.
            if (skinFile.getParent() == null) {
                //assets路径 ，直接拷贝文件
                SkinResourceUtils.copySkinFromAssets(context, finalPath, destPath);
                //使用拷贝后的路径
                destPath = finalPath;
            } else {
                // A path with a directory must already exist on disk; otherwise the proxy skin
                // becomes null.
                if (!skinFile.exists()) {
                    throw new IOException("file not exist!!");
                }
            }
            //进行校验
            SkinSecurity skinSecurity = new SkinSecurity(context, destPath);
            // A package that fails verification gives no proxy skin at all.
            if (skinSecurity.verifySkin(destPath)) {
                //获取到 AssetManager,Resource
                AssetManager assetManager = SkinResourceUtils.getAssetManager(context,
                        destPath);
                // Built on the origin Resources' metrics and configuration with the requested
                // locale; the call also changes the process default Locale.
                Resources mResources = SkinResourceUtils.getResources(mOrigin.mRes,
                        assetManager, this.language, country);

                //进行一些属性的赋值
                mSkin.mRes = mResources;
                // The package name is read from the skin archive, not from the host app.
                mSkin.mPackageName = skinSecurity.getPackageName();
                mSkin.mAssetManager = assetManager;
                // The font is read through the app's own AssetManager, not the skin's.
                mSkin.mTypeface = SkinResourceUtils.getTypeface(fontPath, mOrigin.mAssetManager);
                // The theme is built from the skin resources and copies the attributes of the
                // app's current theme.
                Theme editedTheme = mResources.newTheme();
                editedTheme.setTo(mOrigin.mTheme);
                mSkin.mTheme = editedTheme;
            } else {
                mSkin = null;
            }
        } catch (IOException e) {
            // Both catches have the same outcome: no proxy, and the origin is left as filled.
            mSkin = null;
        } catch (Exception e) {
            mSkin = null;
        }
    }

    Skin getOrigin() {
        return mOrigin;
    }

    /**
     * 获取到一个皮肤的代理皮肤（目标解析结果）
     */
    Skin getProxy() {
        return mSkin;
    }
}
