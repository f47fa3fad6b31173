/*
 * Receives one int response code, such as the constants declared here, plus an auto-login flag.
 */
package com.elravo.game;

public interface CheckApiAuthCallback {
    int CHECK_API_SUCCESS = 300;      //  登录认证成功
    int CHECK_API_NOT_LOGIN = 301;    //  API未登录，
    int CHECK_API_NOT_BOUND = 302;    //  尚未绑定
    int CHECK_API_LOGIN_FAILED = 303; //  API登录失败
    int CHECK_API_NOT_SUPPORT = 304;


    void isAuthValid(int respCode, boolean isAutoLogin);
}
