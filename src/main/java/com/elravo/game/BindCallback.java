/*
 * Callback for a bind flow: success with the user, failure with an int code and message, or user
 * logout.
 */
package com.elravo.game;

public interface BindCallback {

    int ERR_NETWORK = 1001;
    int ERR_LOGIN_FAILED = 1002;
    int ERR_BIND_FAILED = 1003;
    int CLOSE_USER_CENTER = 1004;
    int ERR_UNKNOWN = 1005;
    int ERR_REQUIRE_LOGIN = 1006;
    int ERR_NOT_SUPPORT_TYPE = 1007;
    int ENTER_GREEN_GAME = 1008;

    void onBindSuccess(User user);

    void onFailure(int i, String s);

    void onUserLogout();
}
