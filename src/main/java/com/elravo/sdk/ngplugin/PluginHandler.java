/*
 * Returned by PluginManager.registerDynamic, the only code that builds it through the
 * package-private constructor. PluginManager.updateText rewrites its language and runs
 * onTextUpdated.
 */
package com.elravo.sdk.ngplugin;

import com.elravo.sdk.ngplugin.dynamic.TextLanguage;

/**
 * What PluginManager.registerDynamic hands back: the plugin code a SkinActivity installs its
 * SkinFactory with, and the language the dynamic texts are in.
 */
public final class PluginHandler {
    final String code;
    final Runnable onTextUpdated;
    /**
     * Not final because updateText replaces it when the language changes.
     */
    TextLanguage language;

    PluginHandler(String code, TextLanguage language, Runnable onTextUpdated) {
        this.code = code;
        this.language = language;
        this.onTextUpdated = onTextUpdated;
    }

    public String getCode() {
        return code;
    }
}
