/*
 * Carries the core login identity (uids, account, login type, age and minor status) and converts
 * it to and from JSON objects that use numeric string keys. The JSON constructor and toJson use
 * the same key for each field, so a record written by toJson can be read back. Each value is
 * written as a string, and optInt turns numeric strings back into ints. LoginInfo extends this
 * class and reuses the JSON constructor before reading its own extra keys.
 */
package com.elravo.game.flows.bean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseLoginInfo implements JsonDecodable {
    public int ageStatus;
    public String uid;
    public String currentUid;
    public int minorStatus;
    public LoginType loginType;
    public String account;
    public static final JsonDecodable.Parser<BaseLoginInfo> PARSER = new JsonDecodable.Parser<BaseLoginInfo>() {
        public final BaseLoginInfo parse(String content) throws JSONException {
            return new BaseLoginInfo(new JSONObject(content));
        }
    };

    public BaseLoginInfo(String currentuid, String uid2, String account2, int ageStatus2, int minorStatus2, LoginType loginType2) {
        this.currentUid = currentuid;
        this.uid = uid2;
        this.loginType = loginType2;
        this.account = account2;
        this.minorStatus = minorStatus2;
        this.ageStatus = ageStatus2;
    }

    public BaseLoginInfo(JSONObject object) {
        this.currentUid = object.optString("4", null);
        this.uid = object.optString("1", null);
        this.account = object.optString("3", null);
        // A missing "2" gives optInt 0, which LoginType.fromCode resolves to UNKNOWN.
        this.loginType = LoginType.fromCode(object.optInt("2"));
        this.ageStatus = object.optInt("16");
        this.minorStatus = object.optInt("17");
    }

    /**
     * loginType must be non-null here because its code is read. Whatever CommonParams.append puts
     * into the map is also written to the returned object.
     */
    public JSONObject toJson() {
        HashMap<String, String> map = new HashMap<>();
        map.put("4", this.currentUid);
        map.put("1", this.uid);
        map.put("3", this.account);
        map.put("2", "" + this.loginType.code);
        map.put("16", "" + this.ageStatus);
        map.put("17", "" + this.minorStatus);
        CommonParams.append(map);
        return new JSONObject(map);
    }
}
