/*
 * An ApiRequest for the help review path, with no device, scene or origin user.
 */
package com.elravo.game.api;

public final class HelpReviewRequest extends ApiRequest {

    public HelpReviewRequest() {
        super(null, null, "/api/help/review", null);
    }
}
