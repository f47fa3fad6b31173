/*
 * Lists the supported game languages, each with a numeric index, a language code and a region
 * code, and maps an index back to its constant. getLanguageRegion joins the two codes, and each
 * constant also carries a mutable font path set through setFontPath.
 */
package com.elravo.suspension.common;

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
    IN(14, "in", "ID");

    private final String language;//语言

    /**
     * An index outside 0 to 14, such as -1 or 15, falls back to ZH_CN.
     */
    public static GameLanguage getInstance(int loc) {
        return switch (loc) {
            case 0 -> ZH_CN;
            case 1 -> ZH_HK;
            case 2 -> ZH_TW;
            case 3 -> EN;
            case 4 -> JA;
            case 5 -> KO;
            case 6 -> PT;
            case 7 -> RU;
            case 8 -> DE;
            case 9 -> ES;
            case 10 -> TH;
            case 11 -> VI;
            case 12 -> TR;
            case 13 -> HI;
            case 14 -> IN;
            default -> ZH_CN;
        };
    }

    /**
     * Not final. Because each enum constant is one shared object, a path set here is seen by every
     * user of that constant.
     */
    private String font;//字体
    private final int index;//语言id,0从0开始
    private final String region;//国家地区

    GameLanguage(int i, String l, String r) {
        region = r;
        index = i;
        language = l;
    }

    public final String getFont() {
        return font;
    }

    /**
     * @return 获取语言
     */
    public final String getLanguage() {
        return language;
    }

    /**
     * @return 获取语言加地区
     */
    public final String getLanguageRegion() {
        // For PT this gives "pt-BR".
        StringBuilder sb = new StringBuilder(language);
        sb.append("-").append(region);
        return sb.toString();
    }

    /**
     * @return 获取地区
     */
    public final String getRegion() {
        return region;
    }

    public final int index() {
        return index;
    }

    public final void setFontPath(String path) {
        this.font = path;
    }
}
