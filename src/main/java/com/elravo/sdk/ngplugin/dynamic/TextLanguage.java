/*
 * Maps a numeric language index to one of fifteen text languages. Any index outside 0 to 14 yields
 * ZH_CN, so getInstance never returns null.
 */
package com.elravo.sdk.ngplugin.dynamic;

/**
 * The languages the dynamic texts come in. The order is the index order of
 * com.elravo.game.GameLanguage, because callers pass GameLanguage.index() to getInstance.
 */
public enum TextLanguage {
    ZH_CN, ZH_HK, ZH_TW, EN, JA, KO, PT, RU, DE, ES, TH, VI, TR, HI, IN;

    /**
     * Unknown indexes fall back to ZH_CN, as GameLanguage.getInstance does.
     */
    public static TextLanguage getInstance(int index) {
        TextLanguage[] all = values();
        // Example: index 3 gives EN, while -1 or 15 give ZH_CN.
        return index >= 0 && index < all.length ? all[index] : ZH_CN;
    }
}
