/*
 * Holds one saved account entry (user id, timestamp, SDK token, account) that can be rebuilt from
 * a JSON string through the static PARSER.
 */
package com.elravo.game.flows.bean;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountRecord implements JsonDecodable
{
    public String userId;
    public long timestamp = 0L;
    public String sdkToken;
    public String account;
    public static final JsonDecodable.Parser<AccountRecord> PARSER = new JsonDecodable.Parser<AccountRecord>()
    {
        public final AccountRecord parse(String content) throws JSONException {
            return new AccountRecord(new JSONObject(content));
        }
    };

    public AccountRecord() {}

    /**
     * Reads the numeric string keys "0" to "3". A missing string key leaves the field null, and a
     * missing "1" gives a timestamp of 0.
     */
    public AccountRecord(JSONObject object) {
        userId = object.optString("0", null);
        timestamp = object.optLong("1");
        sdkToken = object.optString("2", null);
        account = object.optString("3", null);
    }
}
