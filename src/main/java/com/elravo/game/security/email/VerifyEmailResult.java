/*
 * Plain holder for a verify-email reply: a numeric code, a message and the security email, all
 * public and mutable after construction.
 */
package com.elravo.game.security.email;

/**
 * The verify reply. When built by parseResult, a missing code is 0 and missing strings are empty.
 */
public final class VerifyEmailResult {

    public int code;
    public String message;
    public String securityEmail;

    public VerifyEmailResult(int code, String message, String securityEmail) {
        this.code = code;
        this.message = message;
        this.securityEmail = securityEmail;
    }
}
