/*
 * Holds one font path for a plugin skin, fixed at construction and stored as given, with no check
 * on null or form.
 */
package com.elravo.sdk.ngplugin.model;

/**
 * The font a plugin skin uses: a file path, or a path under an "assets/" folder.
 */
public final class FontConfig {
    private final String path;

    public FontConfig(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
