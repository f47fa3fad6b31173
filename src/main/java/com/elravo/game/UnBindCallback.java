/*
 * Result of NoahGameSDK.unBind; ERR_REQUIRE_LOGIN and ERR_NOT_SUPPORT_TYPE are raised locally
 * before any unbind request is sent.
 */
package com.elravo.game;

public interface UnBindCallback {
    public static final int ERR_NETWORK = 3001;// 网络问题
    public static final int ERR_UNBIND_FAILED = 3002;// 解绑失败
    public static final int ERR_REQUIRE_LOGIN = 3003;// 需要登录
    public static final int ERR_NOT_SUPPORT_TYPE = 3004;//不支持的账号类型
    public static final int ERR_UNKNOWN = 3005;//未知错误

    void onSuccess(User user);
    void onFailure(int code, String message);
    void onLogout();
}
