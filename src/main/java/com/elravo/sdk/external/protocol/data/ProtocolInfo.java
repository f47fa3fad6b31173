/*
 * Plain data holder for one protocol entry, built with its sort and id and filled through public
 * fields. ProtocolManager chooses among text2, updateText and the provider's full text for
 * display, and matches link against tapped URLs to find the license or privacy entry.
 */
package com.elravo.sdk.external.protocol.data;

/**
 * 协议信息
 */
public class ProtocolInfo {

    /**
     * Allowed values of sort; the manager fetches base, license and privacy entries separately
     * from its provider.
     */
    public static final String SORT_PRIVACY = "privacy";
    public static final String SORT_LICENSE = "license";
    public static final String SORT_BASE = "base";

    public static final String NAME_PRIVACY = "隐私政策";
    public static final String NAME_LICENSE = "用户协议";

    public ProtocolInfo(String sort, int id) {
        this.sort = sort;
        this.id = id;
    }

    /**
     * id
     */
    public int id;

    /**
     * 協定內容或html的版本
     */
    public int version;

    /**
     * 協定種類: SORT_PRIVACY, SORT_BASE, SORT_LICENSE
     */
    public String sort;

    /**
     * 协议名称
     */
    public String text;

    /**
     * 高亮文本
     */
    public String text2;


    /**
     * link連結協定html
     */
    public String link;

    /**
     * 协议是否为小改动
     */
    public boolean isMinorChange;

    /**
     * 更新文本
     */
    public String updateText;

    /**
     * 更新后全文的Base64 https地址
     */
    public String fullTextUpdateBase64HttpsUrl;

    /**
     * 全局文本信息
     */
    public GlobalInfo globalInfo;

    /**
     * 更新后文档哈希
     */
    public String hashUpdate;

}
