/*
 * Callback for a user-center entry: onClose, a failure code from the constants below (0 for
 * success, 1 to 5, or 1000), and real-name status values that may be null.
 */
package com.elravo.game;

public interface UCEntryCallback {
    public static final int ERR_CODE_SUCC = 0;
    public static final int ERR_CODE_CONFIG = 1;
    public static final int ERR_CODE_NOT_LOGIN = 2;
    public static final int ERR_CODE_KEY = 3;
    public static final int ERR_CODE_NETWORK = 4;
    public static final int ERR_CODE_PARAM = 5;
    public static final int ERR_CODE_UNKNOWN = 1000;

    void onClose();
    void onFailure(int code);
    void onRealnameStatus(Boolean isRealNameVerified, Integer fcmStatus);
}
