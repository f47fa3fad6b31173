/*
 * Result of the mobile login info request: the response code and is_new.
 */
package com.elravo.game.api;

public final class MobileLoginInfoResult {

    public final int code;
    public final boolean isNew;

    public MobileLoginInfoResult(int code, boolean isNew) {
        this.code = code;
        this.isNew = isNew;
    }
}
