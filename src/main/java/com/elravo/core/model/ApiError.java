/*
 * Holds an SDK error: a changeable SDK code, the server's raw apiCode, and how the error is shown.
 * The logout and close checks read code and so follow setCode, while the account checks read
 * apiCode, which is fixed at construction.
 */
package com.elravo.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An SDK error: code is the SDK's own (10001 parse, 10002 server, 10003 back, 10004 network,
 * 10005 logout, 10006 no page, 10007 close, 10008 account deleted, 10011/10012 platform failure
 * and cancel, 10013-10015 Google, 10022 account does not exist), apiCode the server's raw code.
 */
public class ApiError {
    /**
     * Package-private so that ServerCode can map server codes to the logout code.
     */
    static final int LOGOUT = 10005;
    static final int CLOSE_VIEW = 10007;

    private int code;
    private final String reason;
    private final int apiCode;
    public AlertType alertType;
    public List<Integer> boundTypes;

    public ApiError() {
        // Code 10001 with no reason is the parse-failure default.
        this(10001, null);
    }

    public ApiError(int code, String reason) {
        this(code, reason, 0);
    }

    public ApiError(int code, String reason, int apiCode) {
        this(code, reason, apiCode, AlertType.DIALOG, null, null);
    }

    public ApiError(int code, String reason, int apiCode, AlertType alertType, String verifyUrl,
                    ArrayList<Integer> boundTypes) {
        this.code = code;
        this.reason = reason;
        this.apiCode = apiCode;
        this.alertType = alertType;
        // A null list becomes an empty one, so a newly built error never holds null boundTypes.
        this.boundTypes = boundTypes != null ? boundTypes : new ArrayList<Integer>();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public int getApiCode() {
        return apiCode;
    }

    public boolean isLogout() {
        return code == LOGOUT;
    }

    public boolean isCloseView() {
        return code == CLOSE_VIEW;
    }

    public boolean isAccountDelete() {
        // Reads apiCode, not code: new ApiError(10008, r, 1005) gives true, while an error from
        // the two-argument constructor, whose apiCode is 0, never does.
        return apiCode == ServerCode.ACCOUNT_DELETED;
    }

    public boolean isAccountNotExist() {
        return apiCode == ServerCode.ACCOUNT_NOT_EXIST;
    }

    public boolean isLoginConflict() {
        return apiCode == ServerCode.LOGIN_CONFLICT;
    }
}
