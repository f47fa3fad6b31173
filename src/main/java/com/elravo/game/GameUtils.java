/*
 * Static helpers for SDK UI and environment: state-list and ripple backgrounds built from bitmaps,
 * keyword highlighting, timestamps, manifest meta-data, country-code list parsing, applying the
 * SDK language, notch insets, hiding the keyboard, and permission checks.
 * createStateDrawableFromPaths loads bitmaps through BitmapCache and passes them to
 * createStateDrawable. applyTypeBackground and setRippleBackground pick a color and delegate to
 * applyBackground. applyLocale goes through currentLocale, which also changes the JVM default
 * locale. hasStoragePermission builds on hasPermission, which depends on getTargetSdkVersion. Many
 * of these helpers swallow errors and return null, false, 0 or a partial result instead of
 * throwing.
 */
package com.elravo.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.elravo.core.notches.NotchDevice;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.BitmapCache;
import com.elravo.game.ui.login.CountryCode;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.PressedLayerDrawable;
import com.elravo.game.widgets.TextHelper;
import com.elravo.game.widgets.WindowUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public final class GameUtils {
    /**
     * Uses the context's resources so the bitmap is scaled for the screen density.
     */
    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 根据普通、按下、不可用三种图片创建状态drawable
     *
     * @return StateListDrawable
     */
    private static StateListDrawable createStateDrawable(Context context, Bitmap normalBitmap, Bitmap pressedBitmap, Bitmap disabledBitmap) {
        // StateListDrawable uses the first entry whose state set matches the view, so the order
        // matters. The pressed and focused entries come before the plain enabled entry; otherwise
        // an enabled, pressed view would match "enabled" first and show the normal image. The
        // empty set added last catches every remaining state. Any Throwable makes the method
        // return null.
        try {
            StateListDrawable sd = new StateListDrawable();
            Drawable normalDrawable = toDrawable(context, normalBitmap);
            Drawable pressedDrawable = toDrawable(context, pressedBitmap);
            Drawable disabledDrawable = toDrawable(context, disabledBitmap);
            // view是可用状态的pressedDrawable
            int[] enableStatePressed = {android.R.attr.state_enabled, android.R.attr.state_pressed};
            sd.addState(enableStatePressed, pressedDrawable);

            // 按下状态
            int[] pressedState = {android.R.attr.state_pressed};
            sd.addState(pressedState, pressedDrawable);

            // focus状态
            int[] focus = {android.R.attr.state_focused};
            sd.addState(focus, pressedDrawable);

            // 默认表现
            int[] enable = {android.R.attr.state_enabled};
            sd.addState(enable, normalDrawable);

            // 按钮不可用时的表现
            int[] disabled = {-android.R.attr.state_enabled};
            // The minus sign means "not enabled", so this entry matches only disabled views that
            // none of the entries above matched.
            sd.addState(disabled, disabledDrawable);

            // Default non-selected nonpressed image.
            sd.addState(new int[0], normalDrawable);
            return sd;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The normal image is required: an empty path or a failed load returns null. The pressed and
     * disabled images fall back to the normal bitmap when their path is empty or their load fails.
     * For example, if only normalImage is given, all three states show the same bitmap.
     * defDrawableId and defColor are passed to every BitmapCache lookup.
     */
    public static StateListDrawable createStateDrawableFromPaths(Context context, String normalImage,
                                                                 String pressImage, String disableImage,
                                                                 int defDrawableId, int defColor) {
        Bitmap normalBitmap;
        Bitmap pressBitmap = null;
        Bitmap disabledBitmap = null;
        if (TextUtils.isEmpty(normalImage)) {
            return null;
        }
        normalBitmap = BitmapCache.getInstance().getBitmap(normalImage, defDrawableId, defColor);
        if (normalBitmap == null) {
            return null;
        }
        if (!TextUtils.isEmpty(pressImage)) {
            pressBitmap = BitmapCache.getInstance().getBitmap(pressImage, defDrawableId, defColor);
        }
        if (pressBitmap == null) {
            pressBitmap = normalBitmap;
        }
        if (!TextUtils.isEmpty(disableImage)) {
            disabledBitmap = BitmapCache.getInstance().getBitmap(disableImage, defDrawableId, defColor);
        }
        if (disabledBitmap == null) {
            disabledBitmap = normalBitmap;
        }
        return createStateDrawable(context, normalBitmap, pressBitmap, disabledBitmap);
    }


    /**
     * 功能描述： 为第一个关键字设置字体颜色和下划线<br>
     * 参数： "要操作的字符串", 字体颜色, 关键字<br>
     * 返回值：SpannableString<br>
     *
     * @throws Exception
     */
    public static SpannableString highlightKeywords(String str, int[] colors, String[] keywords)
            throws Exception {
        // A null or empty text throws at once. An empty keywords or colors array fails on index 0
        // below.
        if (TextUtils.isEmpty(str)) {
            throw new Exception("error!");
        }

        SpannableString spanStr = new SpannableString(str);
        // The loop runs only for index 0, so only the first keyword and the first color are
        // applied.
        for (int index = 0; index <= 0; index++) {
            String keywordStr = keywords[index];
            // 字体颜色
            ForegroundColorSpan foColorSpan = new ForegroundColorSpan(colors[index]);
            // Only the first occurrence is styled. For example, str "Read terms" with keyword
            // "terms" gives start 5 and end 10. If the keyword is absent, start is -1 and setSpan
            // throws for the invalid range.
            int start = str.indexOf(keywordStr);
            int end = start + keywordStr.length();
            spanStr.setSpan(foColorSpan, start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // 下划线
            Object sBold = new UnderlineSpan();
            spanStr.setSpan(sBold, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            Object sUnderline = null;
            spanStr.setSpan(sUnderline, start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spanStr;
    }


    /**
     * 获得当前时间戳
     */
    public static String currentTimestamp() {
        // Gives a 14-digit local time, for example 20240131235959 for one second before midnight
        // on 31 January 2024. If formatting throws, epoch milliseconds are returned as a string
        // instead.
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyyMMddHHmmss");
        java.util.Date newDate = new Date();
        try {
            return formatTime.format(newDate.getTime());
        } catch (Exception e) {
            return System.currentTimeMillis() + "";
        }
    }

    /**
     * Returns null when the package lookup throws, when there is no meta-data bundle, or when the
     * key is absent. Any other value is turned into text with String.valueOf, so integer meta-data
     * comes back as its decimal digits.
     */
    public static String getMetaDataString(Context context, String key) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return null;
        }
        if (appInfo.metaData == null) {
            return null;
        }
        Object appId = appInfo.metaData.get(key);
        if (appId == null) {
            return null;
        }
        return String.valueOf(appId);
    }


    /**
     * 解析二维JSON数组，每项取前两个元素
     */
    public static ArrayList<CountryCode> parseCategoryList(String listStr) {
        ArrayList<CountryCode> categoryList = new ArrayList<>();
        try {

            // Invalid JSON, or an entry that is not itself an array, throws JSONException. That
            // exception is logged, and whatever entries were collected so far are returned.
            JSONArray jsonArray = new JSONArray(listStr);

            for (int idx = 0; idx < jsonArray.length(); idx++) {

                JSONArray cateObjArray = jsonArray.getJSONArray(idx);

                AlerterLog.debug("obj:" + cateObjArray);
                // Inner arrays with fewer than two items are skipped. Items 0 and 1 become the
                // CountryCode arguments, read with optString so non-string values are turned into
                // text.
                if (cateObjArray.length() >= 2) {
                    CountryCode data = new CountryCode(cateObjArray.optString(0), cateObjArray.optString(1));
                    categoryList.add(data);
                }
            }
        } catch (JSONException e) {
            AlerterLog.logException(e);
        }

        return categoryList;

    }


    /**
     * locale
     */
    private static Locale toLocale(GameLanguage countryCode) {
        // A null language defaults to GameLanguage.EN, so this never returns null.
        if (countryCode == null) {
            // If not set, then default en
            countryCode = GameLanguage.EN;
        }
        return new Locale(countryCode.getLanguage(), countryCode.getRegion());
    }

    /**
     * 将当前语言应用到activity的资源配置。
     *
     * @param activity
     */
    public static void applyLocale(Activity activity) {
        if (activity == null || activity.isFinishing()) return;

        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();

        Locale locale = currentLocale();
        if (locale == null) {
            return;
        }
        // Above API 17 the locale is set with setLocale; older releases assign the public locale
        // field directly.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // The configuration read from the activity's resources is written back through the base
        // context's resources.
        activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getBaseContext().getResources().getDisplayMetrics());
    }

    public static Locale currentLocale() {
        // Besides returning the SDK language's locale, each call replaces the process-wide default
        // locale, which changes default-locale formatting elsewhere, such as currentTimestamp's
        // SimpleDateFormat.
        Locale locale = toLocale(SdkContext.getInstance().getCurrentLanguage());
        // 同时设置为默认locale
        Locale.setDefault(locale);
        return locale;
    }

    /**
     * 适配刘海屏
     *
     * @param activity
     * @param rootView
     */
    public static void applyNotchInsets(Activity activity,View rootView) {
        if (activity == null || activity.isFinishing() || rootView == null) return;
        // Orientation is read once per call. It sets the landscape flag for both views and picks
        // the content view's last argument: 2 in landscape, 4 otherwise. The title bar always gets
        // 3.
        boolean landscape = WindowUtils.isLandscape(activity);
        NotchDevice notchDevice = NotchDevice.getInstance(activity);
        Window win = activity.getWindow();
        // Both views are looked up through SkinManager ids inside rootView and can be null if the
        // layout lacks them.
        View contentView = rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__content));
        View titleBarView = rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__web_title_bar));
        notchDevice.justify(activity, win,
                new NotchDevice.NotchAffectView(contentView, true, true, landscape,
                        landscape ? 2 : 4),
                new NotchDevice.NotchAffectView(titleBarView, true, true, landscape, 3)
        );
    }

    public static void hideKeyboard(Activity activity) {
        try {
            // peekDecorView returns null before the window's decor exists. The resulting
            // exception, like any other here, is caught and ignored.
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && manager.isActive()) {
                manager.hideSoftInputFromWindow(activity.getWindow().peekDecorView().getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    public static void applyBackground(Drawable drawable, View target, int rippleColor) {
        if (target == null) {
            return;
        }
        // Clears any resource background first, so only the drawable set below remains.
        target.setBackgroundResource(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // From API 22 the drawable becomes the ripple's content with no mask, and the same
            // color is used for both the pressed and the selected state.
            ColorStateList colorStateList = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected}},
                    new int[]{rippleColor, rippleColor}
            );
            RippleDrawable ripple = new RippleDrawable(colorStateList, drawable, null);
            target.setBackground(ripple);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            target.setBackground(new PressedLayerDrawable(drawable));
        } else {
            target.setBackgroundDrawable(new PressedLayerDrawable(drawable));
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean permissionGranted = false;
        try {
            int targetVersion = getTargetSdkVersion(context);
            // Apps targeting API 23 or higher use the runtime grant from ContextCompat. Lower
            // targets, including the 0 returned on lookup failure, go through PermissionChecker,
            // which also considers app-op state. Any exception leaves the result false.
            if (targetVersion >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
            } else {
                if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
            }
        } catch (Exception ignored) {
        }
        return permissionGranted;
    }

    public static void applyTypeBackground(LoginType type, Drawable back, View target) {
        // INHERIT gets one fixed ARGB ripple color and every other type gets another. The second
        // one is the same default that setRippleBackground uses.
        int color = LoginType.INHERIT == type ? 1154272460 : 1140850688;
        applyBackground(back, target, color);
    }

    /**
     * Shows a channel's icon in the given view; a null view or icon leaves it as it is.
     */
    public static void loadChannelIcon(LoginType type, Drawable icon, ImageView target) {
        if (target != null && icon != null) {
            target.setImageDrawable(icon);
        }
    }

    public static void setRegionWidth(String region, TextView tvRegion) {
        // 对显示区域宽度作限制
        int limitLength = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__view_region_width_90);
        TextHelper.autoSizeText(region, tvRegion, limitLength);
    }

    public static void setRippleBackground(Drawable back, View target, int rippleColor) {
        int color = 1140850688;
        // Only positive values replace the default. ARGB colors whose alpha has its top bit set
        // are negative ints (for example 0x80000000), so such colors fall back to the default.
        if (rippleColor > 0) {
            color = rippleColor;
        }
        applyBackground(back, target, color);
    }

    public static boolean hasStoragePermission(Context context) {
        // True only when write permission is granted and external storage reports as mounted.
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static int getTargetSdkVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Any lookup failure is logged and produces 0, which hasPermission treats as a pre-M
            // target.
            return info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException error) {
            AlerterLog.logException(error);
        } catch (Exception error) {
            AlerterLog.logException(error);
        }
        return 0;
    }

    public static String nullToEmpty(String text) {
        // Turns null into ""; any non-empty string is returned unchanged.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        return text;
    }
}
