package com.elravo.sdk.external.protocol.data;

/**
 * 协议公共信息
 */
public class GlobalInfo {

    /**
     * 标题
     */
    public String title;
    /**
     * 确认按钮文案
     */
    public String confirm;

    /**
     * 同意按钮文案
     */
    public String accept;

    /**
     * 拒绝按钮文案
     */
    public String reject;

}
