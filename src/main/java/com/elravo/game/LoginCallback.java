/*
 * Receives login results: success or dialog-finish with a User, failure with a code, reason and an
 * extra int, logout, and real-name changes as an int.
 */
package com.elravo.game;

public interface LoginCallback {

    int ERR_CANCEL = 1000;
    int ERR_NETWORK = 1001;
    int ERR_LOGIN_FAILED = 1002;
    int ERR_LOGIN_API_FAILED = 1003;
    int CLOSE_USER_CENTER = 1004;
    int ERR_UNKNOWN = 1005;
    int ERR_REQUIRE_LOGIN = 1006;
    int ERR_ACTION_BAN = 1007;
    int ENTER_GREEN_GAME = 1008;


    void onDialogFinish(User user);

    void onFailure(int res, String reason, int which);

    void onLogout();

    void onRealNameChanged(int type);

    void onSuccess(User user);
}
