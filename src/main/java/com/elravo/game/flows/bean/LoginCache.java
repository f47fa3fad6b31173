/*
 * Persists the last login as a flat JSON string with readable keys, and converts between that
 * cached form and LoginInfo. A cache is built either from a live LoginInfo with fromLoginInfo, or
 * from stored text with fromJson or PARSER, and it is written back with toJson. The invalid flag
 * tells callers whether a restored record has a usable uid and login type. Role and server names
 * default to "--" on every path that sets them.
 */
package com.elravo.game.flows.bean;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class LoginCache implements JsonDecodable {
    public boolean enabled;
    public String account;
    public int loginType;
    public long timestamp;
    public String sdkUid;
    public String sdkToken;
    public String roleName;
    public String serverName;
    public String nickName;
    public String uid;
    public String bindIds;
    // true while the record lacks a uid or a login type
    public boolean invalid;
    public int minorStatus;
    public int ageStatus;
    /**
     * Parse failures are swallowed, so this parser returns null for malformed text instead of
     * throwing JSONException.
     */
    public static final JsonDecodable.Parser<LoginCache> PARSER = new JsonDecodable.Parser<LoginCache>() {
        private LoginCache parseOrNull(String json) {
            try {
                return new LoginCache(new JSONObject(json), (byte) 0);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public final LoginCache parse(String content) {
            return parseOrNull(content);
        }
    };

    /**
     * The empty record starts invalid. fromJson returns one of these when the text cannot be
     * parsed.
     */
    private LoginCache() {
        this.invalid = true;
    }

    private LoginCache(JSONObject object) {
        this.invalid = true;
        this.timestamp = object.optLong(CacheKeys.keyTimestamp);
        // -99 marks a missing login type, and the invalid computation below checks for it.
        this.loginType = object.optInt(CacheKeys.keyLoginType, -99);
        this.sdkUid = object.optString(CacheKeys.keySdkUid, null);
        this.sdkToken = object.optString(CacheKeys.keySdkToken, null);
        // The "--" default matches what setRoleAndServer stores for empty names.
        this.roleName = object.optString(CacheKeys.keyRoleName, "--");
        this.serverName = object.optString(CacheKeys.keyServerName, "--");
        this.nickName = object.optString(CacheKeys.keyNickName, null);
        this.bindIds = object.optString(CacheKeys.keyBindIds, "");
        this.account = object.optString(CacheKeys.keyAccount, "");
        this.enabled = object.optBoolean(CacheKeys.keyEnable, true);
        // A missing minorStatus becomes 2 and a missing ageStatus becomes 0.
        this.minorStatus = object.optInt("minorStatus", 2);
        this.ageStatus = object.optInt("ageStatus", 0);
        // uid always mirrors sdkUid here, so validity depends on the "sdkUid" key. For example,
        // {"sdkUid":"a"} with no loginType gives invalid = true.
        this.uid = this.sdkUid;
        this.invalid = TextUtils.isEmpty(this.uid) || this.loginType == -99;
    }

    /**
     * Returns null when there is no info or its uid is empty. Otherwise it copies the identity,
     * stamps the current time, marks the record valid and resets role and server to "--".
     * info.loginType must be non-null.
     */
    public static LoginCache fromLoginInfo(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.uid)) {
            return null;
        }
        LoginCache cache = new LoginCache();
        cache.loginType = info.loginType.code;
        cache.sdkUid = info.uid;
        cache.sdkToken = info.token;
        cache.nickName = info.nickname;
        cache.account = info.account;
        cache.bindIds = info.bindIds;
        cache.uid = info.uid;
        cache.enabled = info.quickLoginEnabled;
        cache.timestamp = System.currentTimeMillis();
        cache.invalid = false;
        cache.minorStatus = info.minorStatus2;
        cache.ageStatus = info.ageStatus2;
        cache.setRoleAndServer(null, null);
        return cache;
    }

    /**
     * Unlike PARSER, this never returns null. Unparseable text gives an empty record with invalid
     * set to true.
     */
    public static LoginCache fromJson(String json) {
        try {
            return new LoginCache(new JSONObject(json));
        } catch (Exception exc) {
            return new LoginCache();
        }
    }

    /**
     * The session key, security email and available types are not cached, so they come back null.
     * The stored int goes through LoginType.fromCode, which may change UNKNOWN's shared state.
     */
    public final LoginInfo toLoginInfo() {
        return new LoginInfo(this.sdkUid, this.sdkToken, null, this.account, null, LoginType.fromCode(this.loginType), this.bindIds, this.ageStatus, this.minorStatus, null);
    }

    /**
     * The server name comes first in the arguments. An empty or null name is stored as "--".
     */
    public final void setRoleAndServer(String serverName2, String roleName2) {
        this.roleName = TextUtils.isEmpty(roleName2) ? "--" : roleName2;
        this.serverName = TextUtils.isEmpty(serverName2) ? "--" : serverName2;
    }

    /**
     * Every value, including the booleans and ints, is written as a string. The constructor's
     * optInt and optBoolean convert them back on read.
     */
    public final String toJson() {
        HashMap<String, String> map = new HashMap<>();
        map.put(CacheKeys.keyLoginType, "" + this.loginType);
        map.put(CacheKeys.keyTimestamp, "" + this.timestamp);
        map.put(CacheKeys.keySdkUid, this.sdkUid);
        map.put(CacheKeys.keySdkToken, this.sdkToken);
        map.put(CacheKeys.keyAccount, this.account);
        map.put(CacheKeys.keyRoleName, this.roleName);
        map.put(CacheKeys.keyServerName, this.serverName);
        map.put(CacheKeys.keyEnable, "" + this.enabled);
        map.put(CacheKeys.keyNickName, this.nickName);
        map.put(CacheKeys.keyBindIds, this.bindIds);
        map.put("ageStatus", "" + this.ageStatus);
        map.put("minorStatus", "" + this.minorStatus);
        CommonParams.append(map);
        return new JSONObject(map).toString();
    }

    /**
     * Package-private route into the private JSON constructor, used by PARSER. The byte argument
     * is ignored.
     */
    LoginCache(JSONObject object, byte b) {
        this(object);
    }

    /**
     * The key names are shared by the reader and by toJson. They are non-final statics, so
     * changing one changes both sides.
     */
    static final class CacheKeys {
        public static String keyTimestamp = "timestamp";
        public static String keyLoginType = "loginType";
        public static String keySdkUid = "sdkUid";
        public static String keySdkToken = "sdkToken";
        public static String keyRoleName = "roleName";
        public static String keyServerName = "serverName";
        public static String keyNickName = "nickName";
        public static String keyBindIds = "bindIds";
        public static String keyAccount = "account";
        public static String keyEnable = "enable";
    }
}
