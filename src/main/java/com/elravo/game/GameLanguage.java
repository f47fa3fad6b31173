/*
 * Lists the supported languages, each with an index, a language code and a region code, plus a
 * font path that callers may set. getInstance turns an index back into its constant, and
 * getLanguageRegion joins the two codes.
 */
package com.elravo.game;

public enum GameLanguage {
    ZH_CN(0, "zh", "CN"),
    ZH_HK(1, "zh", "HK"),
    ZH_TW(2, "zh", "TW"),
    EN(3, "en", "US"),
    JA(4, "ja", "JP"),
    KO(5, "ko", "KR"),
    PT(6, "pt", "BR"),
    RU(7, "ru", "RU"),
    DE(8, "de", "DE"),
    ES(9, "es", "ES"),
    TH(10, "th", "TH"),
    VI(11, "vi", "VN"),
    TR(12, "tr", "TR"),
    HI(13, "hi", "IN"),
    IN(14, "in", "ID"),
    ;

    private final String region;
    private final int languageIndex;
    private final String language;

    /**
     * Not final: because each enum constant is a single shared object, a path set through
     * setFontPath is seen by every user of that constant; getFont returns null until then.
     */
    private String fontPath;

    GameLanguage(int index, String lang, String region) {
        this.region = region;
        this.language = lang;
        this.languageIndex = index;
    }

    /**
     * Indices follow declaration order, so getInstance(i) returns the constant whose index() is i;
     * for example 14 gives IN, while -1 or 15 gives ZH_CN.
     */
    public static GameLanguage getInstance(int idx) {
        switch (idx) {
            case 0:
                return ZH_CN;
            case 1:
                return ZH_HK;
            case 2:
                return ZH_TW;
            case 3:
                return EN;
            case 4:
                return JA;
            case 5:
                return KO;
            case 6:
                return PT;
            case 7:
                return RU;
            case 8:
                return DE;
            case 9:
                return ES;
            case 10:
                return TH;
            case 11:
                return VI;
            case 12:
                return TR;
            case 13:
                return HI;
            case 14:
                return IN;
            default:
                return GameLanguage.ZH_CN;
        }
    }

    public final String getFont() {
        return fontPath;
    }

    public final String getLanguage() {
        return language;
    }

    /**
     * Joins language and region with a hyphen; PT gives "pt-BR" and ZH_HK gives "zh-HK".
     */
    public final String getLanguageRegion() {
        StringBuilder builder = new StringBuilder(language);
        builder.append("-");
        builder.append(region);
        return builder.toString();
    }

    public final String getRegion() {
        return region;
    }

    public final int index() {
        return languageIndex;
    }

    public final void setFontPath(String path) {
        fontPath = path;
    }
}
