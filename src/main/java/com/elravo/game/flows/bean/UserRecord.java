/*
 * Pairs a user id with a session token, either built locally or decoded from JSON keys "0" and
 * "1".
 */
package com.elravo.game.flows.bean;

import com.elravo.game.app.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserRecord implements JsonDecodable {
    public String sessionToken;
    public String userId;
    public static final JsonDecodable.Parser<UserRecord> PARSER = new JsonDecodable.Parser<UserRecord>() {
        public final UserRecord parse(String content) throws JSONException {
            return new UserRecord(new JSONObject(content));
        }
    };

    /**
     * The session token is filled from SdkContext's game id, not from any argument.
     */
    public UserRecord(String userid) {
        sessionToken = SdkContext.getInstance().getGameId();
        userId = userid;
    }

    /**
     * A missing key leaves the matching field null.
     */
    public UserRecord(JSONObject object) {
        userId = object.optString("0", null);
        sessionToken = object.optString("1", null);
    }
}
