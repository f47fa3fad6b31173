/*
 * Holds the user id, SDK token and message returned by the restore endpoint, as mutable public
 * fields.
 */
package com.elravo.game.security.email;

public final class EmailRestoreResult {

    public String userId;
    public String sdkToken;
    public String message;

    public EmailRestoreResult(String userId, String sdkToken, String message) {
        this.userId = userId;
        this.sdkToken = sdkToken;
        this.message = message;
    }
}
