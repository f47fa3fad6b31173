/*
 * Turns server error codes into SDK codes and checks a raw code for the device case. For example,
 * 1002 gives 10005, and 1006 gives the generic 10002, but ApiError.isLoginConflict still sees 1006
 * when that code is kept as apiCode.
 */
package com.elravo.core.model;

/**
 * Maps the account server's error codes to the SDK's own codes. Server codes: 1001 token invalid,
 * 1002 token expired, 1003 device invalid, 1004 account does not exist, 1005 account deleted,
 * 1006 login conflict; anything else is a plain server error.
 */
public class ServerCode {
    static final int TOKEN_INVALID = 1001;
    static final int TOKEN_EXPIRED = 1002;
    static final int DEVICE_INVALID = 1003;
    static final int ACCOUNT_NOT_EXIST = 1004;
    static final int ACCOUNT_DELETED = 1005;
    static final int LOGIN_CONFLICT = 1006;

    /**
     * Token and device failures end the session (10005), a missing account gives 10022, a deleted
     * one 10008, and any other server code 10002.
     */
    public static int covertApiErrorCode(int serverCode) {
        switch (serverCode) {
            case TOKEN_INVALID:
            case TOKEN_EXPIRED:
            case DEVICE_INVALID:
                return ApiError.LOGOUT;
            case ACCOUNT_NOT_EXIST:
                return 10022;
            case ACCOUNT_DELETED:
                return 10008;
            default:
                return 10002;
        }
    }

    /**
     * True when the server no longer knows the device, so the stored device id must go.
     */
    public static boolean isDeviceValid(int apiCode) {
        // True for 1003 alone; every other code, including 1001 and 1002, gives false.
        return apiCode == DEVICE_INVALID;
    }
}
