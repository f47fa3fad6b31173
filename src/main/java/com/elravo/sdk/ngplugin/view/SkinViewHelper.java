/*
 * Adjusts views inflated from plugin layouts: it swaps a LayoutInflater's factories for a
 * SkinFactory, maps view ids and RelativeLayout anchor ids through the skin resource manager,
 * replaces XML-referenced strings with entries from DynamicConfig's dynamicTexts, and loads a
 * Typeface and applies it over a view tree. Text replacement is a two-step pass that shares the
 * static attrResourceIds map. collectDynamicAttrs records which watched attributes held a resource
 * reference, then applyDynamicText hands each id to a per-widget setter and empties the map. Each
 * setter acts only on ids whose top byte is 0x7f, and uses the id's resource entry name as the
 * dynamicTexts key. toHex and md5 are standalone byte helpers.
 */
package com.elravo.sdk.ngplugin.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toolbar;

import com.elravo.sdk.ngplugin.PluginLogger;
import com.elravo.sdk.ngplugin.PluginManager;
import com.elravo.sdk.ngplugin.model.FontConfig;
import com.elravo.sdk.ngplugin.dynamic.DynamicConfig;
import com.elravo.sdk.ngplugin.skin.SkinFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinViewHelper {
    /**
     * Attribute names whose resource references are candidates for replacement;
     * collectDynamicAttrs ignores every other attribute.
     */
    private static final List<String> dynamicAttrNames = new ArrayList();
    /**
     * Scratch map from attribute name to referenced resource id for the view being processed. It
     * is static, so it must be emptied after each view (applyDynamicText does this at its end), or
     * ids from one view's attributes would be applied to the next view.
     */
    private static final Map<String, Integer> attrResourceIds = new HashMap();

    static {
        dynamicAttrNames.add("text");
        dynamicAttrNames.add("hint");
        dynamicAttrNames.add("title");
        dynamicAttrNames.add("textOn");
        dynamicAttrNames.add("textOff");
        dynamicAttrNames.add("subtitle");
        dynamicAttrNames.add("queryHint");
        dynamicAttrNames.add("completionHint");
    }

    /**
     * Returns null if either fontConfig or resManager is null. A non-empty path containing
     * "assets" is read from the APK assets using the part after "assets/", so
     * "x/assets/fonts/a.ttf" loads asset "fonts/a.ttf". Any other non-empty path is read from the
     * file system. A null or empty path falls back to the asset fonts/font.ttf. Any exception
     * yields null, including a path that contains "assets" but not "assets/", where split returns
     * one element and index 1 is out of range.
     */
    public static Typeface loadTypeface(AssetManager resManager, String adn_code, FontConfig fontConfig) {
        if (fontConfig == null) {
            return null;
        }
        String fontPath = fontConfig.getPath();
        if (resManager == null) {
            return null;
        }
        try {
            Typeface typeface = null;
            if (fontPath != null && !TextUtils.isEmpty(fontPath)) {
                if (fontPath.contains("assets")) {
                    typeface = Typeface.createFromAsset(resManager, fontPath.split("assets/", 2)[1]);
                } else {
                    typeface = Typeface.createFromFile(fontPath);
                }
            }
            if (typeface == null) {
                typeface = Typeface.createFromAsset(resManager, "fonts" + File.separator + "font.ttf");
            }
            return typeface;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolves the id to its entry name (the part after "type/") through the plugin's skin
     * resources; any failure, such as an unknown id, gives an empty string instead of an
     * exception.
     */
    private static String getResourceName(int key, String adn_code) {
        try {
            return PluginManager.getInstance(adn_code).getSkinResManager().getResources().getResourceEntryName(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Emits two lowercase hex digits per byte, so the result length is twice the array length; an
     * empty array gives "", as does a null one.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints "ff"
            // rather than a sign-extended value.
            int value = b & 255;
            // Values below 16 produce a single digit and get a leading zero, e.g. 10 becomes "0a".
            if (Integer.toHexString(value).length() == 1) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(value));
        }
        return builder.toString();
    }

    // Only ids whose package byte is 0x7f or above belong to the plugin's own resources.
    private static void applyCompletionHint(int id, View view, String adn_code) {
        // Arithmetic shift leaves the package byte: 0x7f010002 >> 24 is 127 and passes, while a
        // framework id such as 0x01040000 gives 1 and a missing id 0 gives 0, so both are skipped.
        if ((id >> 24) >= 127) {
            String key = getResourceName(id, adn_code);
            if (DynamicConfig.getInstance().dynamicTexts != null && DynamicConfig.getInstance().dynamicTexts.containsKey(key)) {
                String value = DynamicConfig.getInstance().dynamicTexts.get(key);
                ((AutoCompleteTextView) view).setCompletionHint(value);
                PluginLogger.log("setCompletionHint key: " + key + " value: " + value);
            }
        }
    }

    // Replaces the inflater's factories through reflection so every inflated view passes through the skin factory.
    public static void installSkinFactory(Context context, String adn_code) {
        // The context's inflater is the one patched, so later inflations through that same
        // inflater go through the skin factory.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        try {
            SkinFactory skinFactory = new SkinFactory(adn_code);
            // Both private fields are written, and mFactory is set first, so if the second write
            // throws, the first replacement stays in place. All exceptions are only printed, and
            // the inflater otherwise keeps its previous factories.
            Field mFactory = LayoutInflater.class.getDeclaredField("mFactory");
            Field mFactory2 = LayoutInflater.class.getDeclaredField("mFactory2");
            mFactory.setAccessible(true);
            mFactory2.setAccessible(true);
            mFactory.set(layoutInflater, skinFactory);
            mFactory2.set(layoutInflater, skinFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void collectDynamicAttrs(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            if (dynamicAttrNames.contains(attrName)) {
                String value = attrs.getAttributeValue(i);
                if (value.startsWith("@")) {
                    attrResourceIds.put(attrName, Integer.parseInt(value.substring(1)));
                }
            }
        }
    }

    /**
     * Same reflective replacement as the Context overload, for callers that already hold the
     * inflater.
     */
    public static void installSkinFactory(LayoutInflater inflater, String adn_code) {
        try {
            SkinFactory skinFactory = new SkinFactory(adn_code);
            Field mFactory = LayoutInflater.class.getDeclaredField("mFactory");
            Field mFactory2 = LayoutInflater.class.getDeclaredField("mFactory2");
            mFactory.setAccessible(true);
            mFactory2.setAccessible(true);
            mFactory.set(inflater, skinFactory);
            mFactory2.set(inflater, skinFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursion stops at TextViews, which include Button and EditText subclasses, and descends
     * only into ViewGroups; other leaf views are left alone. A null view or typeface makes the
     * call do nothing.
     */
    public static void applyTypeface(View view, Typeface typeface) {
        if (view == null || typeface == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyTypeface(viewGroup.getChildAt(i), typeface);
            }
        }
    }

    /**
     * Returns early, without touching attrResourceIds, when the code is null or empty or the
     * plugin's dynamic-text switch is off.
     */
    public static void applyDynamicText(View addView, AttributeSet attrs, String adn_code) {
        if (adn_code == null || TextUtils.isEmpty(adn_code) || !PluginManager.getInstance(adn_code).getDynamicTextSwitch()) {
            return;
        }
        collectDynamicAttrs(attrs);
        // The checks are independent ifs, not an else chain, because the widget classes overlap. A
        // Switch, ToggleButton or AutoCompleteTextView is also a TextView, so it can get text and
        // hint as well as its own attributes.
        if (addView instanceof TextView) {
            if (attrResourceIds.containsKey("text")) {
                applyText(attrResourceIds.get("text").intValue(), addView, adn_code);
            }
            if (attrResourceIds.containsKey("hint")) {
                applyHint(attrResourceIds.get("hint").intValue(), addView, adn_code);
            }
        }
        if ((addView instanceof SearchView) && attrResourceIds.containsKey("queryHint")) {
            applyQueryHint(attrResourceIds.get("queryHint").intValue(), addView, adn_code);
        }
        if (addView instanceof Switch) {
            if (attrResourceIds.containsKey("textOn")) {
                applyTextOnSwitch(attrResourceIds.get("textOn").intValue(), addView, adn_code);
            }
            if (attrResourceIds.containsKey("textOff")) {
                applyTextOffSwitch(attrResourceIds.get("textOff").intValue(), addView, adn_code);
            }
        }
        if (addView instanceof ToggleButton) {
            if (attrResourceIds.containsKey("textOn")) {
                applyTextOnToggle(attrResourceIds.get("textOn").intValue(), addView, adn_code);
            }
            if (attrResourceIds.containsKey("textOff")) {
                applyTextOffToggle(attrResourceIds.get("textOff").intValue(), addView, adn_code);
            }
        }
        if ((addView instanceof AutoCompleteTextView) && attrResourceIds.containsKey("completionHint")) {
            applyCompletionHint(attrResourceIds.get("completionHint").intValue(), addView, adn_code);
        }
        // android.widget.Toolbar exists only from API 21, so the version check comes before the
        // instanceof test.
        if (Build.VERSION.SDK_INT >= 21 && (addView instanceof Toolbar)) {
            if (attrResourceIds.containsKey("title")) {
                applyTitle(attrResourceIds.get("title").intValue(), addView, adn_code);
            }
            if (attrResourceIds.containsKey("subtitle")) {
                applySubtitle(attrResourceIds.get("subtitle").intValue(), addView, adn_code);
            }
        }
        // Empties the shared map so the next view starts with no leftover ids.
        attrResourceIds.clear();
    }

    public static void fixSamsungSelectHandle(View view, String adn_code) {
        // Acts only on Samsung devices below API 21, only when the plugin has skinning enabled,
        // and only on TextViews.
        if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT < 21 && adn_code != null && !TextUtils.isEmpty(adn_code) && PluginManager.getInstance(adn_code).getApplySkin() && (view instanceof TextView)) {
            TextView mTextView = (TextView) view;
            try {
                Field mTextSelectHandleRes = TextView.class.getDeclaredField("mTextSelectHandleRes");
                // Looks up the framework drawable by name in the "android" package through the
                // application context's resources, then writes that id into TextView's private
                // handle field.
                int newid = mTextView.getContext().getApplicationContext().getResources().getIdentifier("text_select_handle_middle", "drawable", "android");
                mTextSelectHandleRes.setAccessible(true);
                mTextSelectHandleRes.set(mTextView, Integer.valueOf(newid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the hint to the dynamic string keyed by the id's entry name; ids outside the 0x7f
     * package, and names that dynamicTexts lacks, leave the XML hint as it was.
     */
    private static void applyHint(int id, View view, String adn_code) {
        if ((id >> 24) >= 127) {
            String key = getResourceName(id, adn_code);
            if (DynamicConfig.getInstance().dynamicTexts != null && DynamicConfig.getInstance().dynamicTexts.containsKey(key)) {
                String value = DynamicConfig.getInstance().dynamicTexts.get(key);
                ((TextView) view).setHint(value);
                PluginLogger.log("setHint  key: " + key + " value: " + value);
            }
        }
    }

    /**
     * Processes the tree depth first, parent before children. viewId is read before the layout
     * params are rewritten. Ids outside the 0x7f package, such as 0 for views without an id, keep
     * their value. A failed lookup is logged and the view keeps its old id.
     */
    public static void replaceViewIds(View view, String adn_code) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        fixRelativeLayoutIds(view, adn_code);
        if ((viewId >> 24) >= 127) {
            try {
                int newId = PluginManager.getInstance(adn_code).getSkinResManager().getId(viewId);
                PluginLogger.log("旧新id对比 findViewById: " + viewId + " " + newId + " null");
                view.setId(newId);
            } catch (Exception e) {
                PluginLogger.log("replaceId 异常");
                e.printStackTrace();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                replaceViewIds(viewGroup.getChildAt(i), adn_code);
            }
        }
    }

    /**
     * Returns the 16-byte MD5 digest of the whole array, or null if the platform provides no MD5
     * implementation.
     */
    public static byte[] md5(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Same lookup as applyHint, but sets a SearchView's query hint; the cast relies on
     * applyDynamicText having checked the type.
     */
    private static void applyQueryHint(int id, View view, String adn_code) {
        if ((id >> 24) >= 127) {
            String key = getResourceName(id, adn_code);
            if (DynamicConfig.getInstance().dynamicTexts != null && DynamicConfig.getInstance().dynamicTexts.containsKey(key)) {
                String value = DynamicConfig.getInstance().dynamicTexts.get(key);
                ((SearchView) view).setQueryHint(value);
                PluginLogger.log("setQueryHint key: " + key + " value: " + value);
            }
        }
    }

    // Maps plugin ids used as RelativeLayout anchors to their host ids, mirroring left/right rules to start/end on API 23+.
    public static void fixRelativeLayoutIds(View view, String adn_code) {
        // Views whose params are not RelativeLayout params, including views with no params yet,
        // are returned unchanged.
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int[] anchorIds = layoutParams.getRules();
            // Each index of the rules array is a rule verb and each value its anchor id. Boolean
            // rules store -1 and unused ones 0, so the package test leaves them alone and only
            // real anchor ids are remapped.
            for (int i = 0; i < anchorIds.length; i++) {
                PluginLogger.log("updateRelativeLayoutLayoutParam: " + anchorIds[i] + "  " + view.getClass());
                if ((anchorIds[i] >> 24) >= 127) {
                    int newId = PluginManager.getInstance(adn_code).getSkinResManager().getId(anchorIds[i]);
                    layoutParams.addRule(i, newId);
                    PluginLogger.log("updateRelativeLayoutLayoutParams更新的控件id为 " + ("原来的ID: " + anchorIds[i] + " 之后的ID: " + newId));
                }
            }
            // After the loop, RIGHT_OF (1) and LEFT_OF (0) already hold remapped ids. Those still
            // in the 0x7f package are copied to END_OF (17) and START_OF (16), so
            // relative-direction layout points at the same anchors.
            if (Build.VERSION.SDK_INT >= 23) {
                if ((layoutParams.getRule(1) >> 24) >= 127) {
                    layoutParams.addRule(17, layoutParams.getRule(1));
                }
                if ((layoutParams.getRule(0) >> 24) >= 127) {
                    layoutParams.addRule(16, layoutParams.getRule(0));
                }
            }
            // Params are reassigned so the view picks up the edited rules.
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets a Toolbar subtitle from dynamicTexts; reached only on API 21 and above, through the
     * Toolbar branch in applyDynamicText.
     */
    private static void applySubtitle(int id, View view, String adn_code) {
        if ((id >> 24) >= 127) {
            String key = getResourceName(id, adn_code);
            if (DynamicConfig.getInstance().dynamicTexts != null && DynamicConfig.getInstance().dynamicTexts.containsKey(key)) {
                String value = DynamicConfig.getInstance().dynamicTexts.get(key);
                ((Toolbar) view).setSubtitle(value);
                PluginLogger.log("setSubTitle key: " + key + " value: " + value);
            }
        }
    }

    /**
     * Replaces a TextView's text with the string keyed by the reference's entry name; when no key
     * matches, the inflated text is kept.
     */
    private static void applyText(int id, View view, String adn_code) {
        if ((id >> 24) >= 127) {
            String key = getResourceName(id, adn_code);
            if (DynamicConfig.getInstance().dynamicTexts != null && DynamicConfig.getInstance().dynamicTexts.containsKey(key)) {
                String value = DynamicConfig.getInstance().dynamicTexts.get(key);
                ((TextView) view).setText(value);
                PluginLogger.log("setText key: " + key + " value: " + value);
            }
        }
    }

    /**
     * Sets a Switch's off-state label from dynamicTexts; textOn and textOff are looked up
     * independently, so either can be replaced alone.
     */
    private static void applyTextOffSwitch(int id, View relatedView, String adn_code) {
        if ((id >> 24) >= 127) {
            String key = getResourceName(id, adn_code);
            if (DynamicConfig.getInstance().dynamicTexts != null && DynamicConfig.getInstance().dynamicTexts.containsKey(key)) {
                String value = DynamicConfig.getInstance().dynamicTexts.get(key);
                ((Switch) relatedView).setTextOff(value);
                PluginLogger.log("setTextOffForSwitch key: " + key + " value: " + value);
            }
        }
    }

    /**
     * Sets a ToggleButton's off-state label. It is separate from the Switch variant because the
     * two classes do not share a setTextOff method.
     */
    private static void applyTextOffToggle(int id, View relatedView, String adn_code) {
        if ((id >> 24) >= 127) {
            String key = getResourceName(id, adn_code);
            if (DynamicConfig.getInstance().dynamicTexts != null && DynamicConfig.getInstance().dynamicTexts.containsKey(key)) {
                String value = DynamicConfig.getInstance().dynamicTexts.get(key);
                ((ToggleButton) relatedView).setTextOff(value);
                PluginLogger.log("setTextOffForToggleButton key: " + key + " value: " + value);
            }
        }
    }

    /**
     * Sets a Switch's on-state label from dynamicTexts under the same 0x7f and key checks as the
     * other setters.
     */
    private static void applyTextOnSwitch(int id, View relatedView, String adn_code) {
        if ((id >> 24) >= 127) {
            String key = getResourceName(id, adn_code);
            if (DynamicConfig.getInstance().dynamicTexts != null && DynamicConfig.getInstance().dynamicTexts.containsKey(key)) {
                String value = DynamicConfig.getInstance().dynamicTexts.get(key);
                ((Switch) relatedView).setTextOn(value);
                PluginLogger.log("setTextOnForSwitch key: " + key + " value: " + value);
            }
        }
    }

    /**
     * Sets a ToggleButton's on-state label, using the entry name of the textOn reference as the
     * key.
     */
    private static void applyTextOnToggle(int id, View relatedView, String adn_code) {
        if ((id >> 24) >= 127) {
            String key = getResourceName(id, adn_code);
            if (DynamicConfig.getInstance().dynamicTexts != null && DynamicConfig.getInstance().dynamicTexts.containsKey(key)) {
                String value = DynamicConfig.getInstance().dynamicTexts.get(key);
                ((ToggleButton) relatedView).setTextOn(value);
                PluginLogger.log("setTextOnForToggleButton key: " + key + " value: " + value);
            }
        }
    }

    /**
     * Sets a Toolbar title from dynamicTexts. Like every setter here, it reads DynamicConfig's map
     * at call time, so changes to that map affect views inflated afterwards.
     */
    private static void applyTitle(int id, View view, String adn_code) {
        if ((id >> 24) >= 127) {
            String key = getResourceName(id, adn_code);
            if (DynamicConfig.getInstance().dynamicTexts != null && DynamicConfig.getInstance().dynamicTexts.containsKey(key)) {
                String value = DynamicConfig.getInstance().dynamicTexts.get(key);
                ((Toolbar) view).setTitle(value);
                PluginLogger.log("setTitle key: " + key + " value: " + value);
            }
        }
    }
}
