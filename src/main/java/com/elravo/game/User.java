/*
 * Plain data holder for a logged-in account, passed to the login, refresh and unbind callbacks.
 * The constants are the numeric codes stored in loginType and boundTypes.
 */
package com.elravo.game;

public class User {
    public static final int LOGIN_TYPE_UNKNOWN = 0; // 未知
    public static final int LOGIN_TYPE_GUEST = 1; // 游客
    public static final int LOGIN_TYPE_GAMECENTER = 2;
    public static final int LOGIN_TYPE_GOOGLE = 3;
    public static final int LOGIN_TYPE_FACEBOOK = 4;
    public static final int LOGIN_TYPE_TWITTER = 5;
    public static final int LOGIN_TYPE_WECHAT = 14;
    public static final int LOGIN_TYPE_QQ = 19;
    public static final int LOGIN_TYPE_MOBILE = 20;
    public static final int LOGIN_TYPE_LINE = 9; //Line
    public static final int LOGIN_TYPE_NOAH_GAME = 21; //Noah登录

    public String uid; //用户id
    public String token; //用户令牌
    public String deviceId;
    public int[] boundTypes; //已绑定类型， 例如 1,2 表示绑定了游客和gamecenter
    public int loginType = LOGIN_TYPE_UNKNOWN; //最近一次登录类型
    // 安全邮箱
    public String securityEmail;

    public int minorStatus;// 实名认证状态

    /**
     * Stores every argument as given, with no checks; boundTypes keeps the caller's array
     * reference, so later changes to that array show through here.
     */
    public User(String uid, String token, int type, String deviceId, String securityEmail, int minorStatus, int[] boundTypes) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.boundTypes = boundTypes;
        loginType = type;
        this.securityEmail = securityEmail;
        this.minorStatus = minorStatus;
    }
}
