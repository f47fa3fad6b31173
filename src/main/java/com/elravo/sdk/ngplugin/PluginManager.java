/*
 * Keeps one manager per plugin code and links it to the shared SkinManager and DynamicConfig
 * instances. registerDynamic turns on dynamic texts for the code and selects the language.
 * updateConfig merges texts sent by the server, and updateText changes the language and notifies
 * the handler. getString then prefers a dynamic text over the packaged string. The language and
 * texts live in the single DynamicConfig, so all codes share them; only the on/off switch is per
 * code.
 */
package com.elravo.sdk.ngplugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.elravo.core.skins.SkinManager;
import com.elravo.sdk.ngplugin.dynamic.DynamicConfig;
import com.elravo.sdk.ngplugin.dynamic.TextLanguage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One manager per plugin code ("NoahGame"): the skin resources (core.skins.SkinManager) and the
 * dynamic texts that replace string resources by entry name.
 */
public final class PluginManager {
    /**
     * Guarded by the class lock in getInstance, so each code gets one manager for the life of the
     * process.
     */
    private static final Map<String, PluginManager> instances = new HashMap<String, PluginManager>();

    /**
     * "0" for the domestic text server, "1" for the overseas one; SdkNgplugin sets it at init.
     */
    static String textServerFlag = "1";

    private final String code;
    /**
     * Set only by registerDynamic and never cleared here; until then getString always returns the
     * packaged string.
     */
    private boolean dynamicTextSwitch;

    private PluginManager(String code) {
        this.code = code;
    }

    public static synchronized PluginManager getInstance(String code) {
        PluginManager manager = instances.get(code);
        if (manager == null) {
            manager = new PluginManager(code);
            instances.put(code, manager);
        }
        return manager;
    }

    public static void setTextServerFlag(String flag) {
        textServerFlag = flag;
    }

    /**
     * Takes the extend call's params; "dynamicTexts" holds {"EN": {"entry_name": "text"}, ...}.
     */
    public static void updateConfig(JSONObject params) {
        // Texts merge into the shared DynamicConfig, so they serve every plugin code; a missing
        // "dynamicTexts" key changes nothing.
        DynamicConfig.getInstance().putTexts(params.optJSONObject("dynamicTexts"));
    }

    public SkinManager getSkinResManager() {
        return SkinManager.getInstance();
    }

    public boolean getDynamicTextSwitch() {
        return dynamicTextSwitch;
    }

    public boolean getApplySkin() {
        // Reports whether the shared SkinManager has a skin ready; this manager keeps no skin
        // state of its own.
        return SkinManager.getInstance().isSkinReady();
    }

    /**
     * Turns dynamic texts on for this code and selects the language. onTextUpdated, when given,
     * runs each time updateText changes the language.
     */
    public PluginHandler registerDynamic(Activity activity, String sdkName, String version, String gameId,
                                         TextLanguage language, Runnable onTextUpdated) {
        // Dynamic texts stay on for this code from now on.
        dynamicTextSwitch = true;
        PluginHandler handler = new PluginHandler(code, language, onTextUpdated);
        // Changes the language for every code, since DynamicConfig is shared; a null language
        // keeps the current one.
        DynamicConfig.getInstance().setLanguage(language);
        return handler;
    }

    public void updateText(PluginHandler handler, TextLanguage language) {
        // Changes the shared language first, so onTextUpdated already reads the new texts.
        DynamicConfig.getInstance().setLanguage(language);
        if (handler != null) {
            handler.language = language;
            if (handler.onTextUpdated != null) {
                handler.onTextUpdated.run();
            }
        }
    }

    /**
     * The dynamic text of the resource's entry name when there is one, else the resource string.
     */
    public String getString(Context context, int id) {
        if (dynamicTextSwitch) {
            try {
                // Keyed by entry name: the resource named noah_game__confirm_sure is looked up as
                // "noah_game__confirm_sure" in the current language's map.
                String text = DynamicConfig.getInstance().dynamicTexts.get(context.getResources().getResourceEntryName(id));
                if (text != null) {
                    return text;
                }
            } catch (Resources.NotFoundException e) {
                // An id that is no resource is logged here, and the getString below then throws
                // for the same id.
                PluginLogger.log("getString: no entry for " + id);
            }
        }
        return context.getString(id);
    }
}
