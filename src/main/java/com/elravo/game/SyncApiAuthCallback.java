/*
 * Reports a third-party credential lookup: onSuccess gives the uid, the guest id and the set of
 * bound types, and onFailure gets one of codes 201 to 205.
 */
package com.elravo.game;

import java.util.Set;

public interface SyncApiAuthCallback {
    public static final int API_NOT_LOGIN = 201;//未登录
    public static final int API_NOT_BOUND = 202;//未绑定账号
    public static final int API_ACCOUNT_CHANGED = 203;
    public static final int API_LOGIN_FAILED = 204;//登录错误
    public static final int API_NOT_SUPPORT = 205;//不支持的登录方式


    void onSuccess(String uid, String guestCardsId, Set<String> bindList);
    void onFailure(int code);
}
