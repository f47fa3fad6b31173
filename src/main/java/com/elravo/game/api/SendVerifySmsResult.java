/*
 * Result of the send-verification-SMS request: response code and is_new.
 */
package com.elravo.game.api;

public final class SendVerifySmsResult {

    public final int code;
    public final boolean isNew;

    public SendVerifySmsResult(int code, boolean isNew) {
        this.code = code;
        this.isNew = isNew;
    }
}
