/*
 * Stores dynamic texts in one map per language and points dynamicTexts at the map of the current
 * language. putTexts merges server texts, and setLanguage switches the pointer. Both are
 * synchronized and leave dynamicTexts referring to a live map, never null. Readers use the public
 * field directly, without the lock.
 */
package com.elravo.sdk.ngplugin.dynamic;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Texts that replace string resources at run time, keyed by the resource entry name
 * (e.g. "noah_game__confirm_sure") and kept per language.
 */
public final class DynamicConfig {
    /**
     * One instance per process, shared by every PluginManager.
     */
    private static final DynamicConfig instance = new DynamicConfig();

    /**
     * Maps are created on first use and never removed, so texts merged for a language survive
     * switching away from it and back.
     */
    private final Map<TextLanguage, Map<String, String>> textsByLanguage = new HashMap<TextLanguage, Map<String, String>>();

    /**
     * The texts of the language in use; SkinViewHelper and PluginManager.getString read it.
     */
    public Map<String, String> dynamicTexts = textsOf(TextLanguage.ZH_CN);

    private TextLanguage language = TextLanguage.ZH_CN;

    private DynamicConfig() {
    }

    public static DynamicConfig getInstance() {
        return instance;
    }

    private Map<String, String> textsOf(TextLanguage language) {
        Map<String, String> texts = textsByLanguage.get(language);
        // An unknown language gets an empty map, so lookups miss and fall back to the resource
        // string.
        if (texts == null) {
            texts = new HashMap<String, String>();
            textsByLanguage.put(language, texts);
        }
        return texts;
    }

    public synchronized void setLanguage(TextLanguage language) {
        // null is ignored, which keeps the previous language and its texts.
        if (language != null) {
            this.language = language;
            dynamicTexts = textsOf(language);
        }
    }

    /**
     * Merges {"EN": {"entry_name": "text", ...}, ...}. Unknown language names are skipped.
     */
    public synchronized void putTexts(JSONObject byLanguage) {
        if (byLanguage == null) {
            return;
        }
        Iterator<String> languages = byLanguage.keys();
        while (languages.hasNext()) {
            String name = languages.next();
            // A language whose value is not an object gives null and is skipped below.
            JSONObject texts = byLanguage.optJSONObject(name);
            TextLanguage textLanguage;
            try {
                // Matches the enum constant name exactly and by case, so "en" is skipped where
                // "EN" would be taken.
                textLanguage = TextLanguage.valueOf(name);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (texts == null) {
                continue;
            }
            Map<String, String> target = textsOf(textLanguage);
            Iterator<String> keys = texts.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Merges into the existing map: a repeated key overwrites the text, and all other
                // keys are kept.
                target.put(key, texts.optString(key));
            }
        }
        // Points dynamicTexts at the current language's map again, which is the same map the loop
        // may have just filled.
        dynamicTexts = textsOf(language);
    }
}
