/*
 * Extends the base login identity with session data (token, session key, nickname, bind ids,
 * flags) and serializes all of it with numeric JSON keys. LoginInfoBuilder assembles a new
 * LoginInfo after a login. It merges the previous LoginInfo for the same uid into a bitmask of
 * login types, and it can fall back to a different login type when the given one is unknown or not
 * in the allowed list. LoginFlags does the bit arithmetic on that mask, using LoginType.flagBit.
 */
package com.elravo.game.flows.bean;

import android.text.TextUtils;

import com.elravo.game.app.SdkContext;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginInfo extends BaseLoginInfo {
    public String bindIds;
    public String nickname;
    /**
     * New instances default to true. Only the builder's preferredType path copies a previous value
     * over it.
     */
    public boolean needsRefresh = true;
    public boolean hasLoggedOut = false;
    public ArrayList<LoginType> availableTypes;
    /**
     * Used as a bitmask of LoginType.flagBit values, not as a counter. It is serialized under key
     * "10".
     */
    public int loginAccountCount = 0;
    public boolean quickLoginEnabled = true;
    public String securityEmail = "";
    public String sessionKey;
    public String token;
    /**
     * These fields shadow the base ageStatus and minorStatus, and every constructor assigns both
     * pairs from the same inputs.
     */
    public int ageStatus2 = 2;
    public int minorStatus2 = MinorStatus.PERMIT;
    /**
     * LoginInfo.PARSER still refers to the inherited BaseLoginInfo parser, so PARSER2 is needed to
     * get a LoginInfo. It logs the raw text before parsing.
     */
    public static final JsonDecodable.Parser<LoginInfo> PARSER2 = new JsonDecodable.Parser<LoginInfo>() {
        public final LoginInfo parse(String content) throws JSONException {
            AlerterLog.debug("load data:" + String.valueOf(content));
            return new LoginInfo(new JSONObject(content));
        }
    };

    /**
     * currentUid is taken from SdkContext's game id, not from the arguments. An empty or null
     * security email is stored as "".
     */
    public LoginInfo(String uuid, String token, String sessionKey, String account3, String securityEmail2, LoginType type, String bindids, int ageStatus3, int minorStatus3, ArrayList<LoginType> availableTypes2) {
        super(SdkContext.getInstance().getGameId(), uuid, account3, ageStatus3, minorStatus3, type);
        this.uid = uuid;
        this.token = token;
        this.sessionKey = sessionKey;
        this.loginType = type;
        this.availableTypes = availableTypes2;
        this.account = account3;
        if (TextUtils.isEmpty(securityEmail2)) {
            securityEmail2 = "";
        }
        this.securityEmail = securityEmail2;
        this.bindIds = bindids;
        this.ageStatus2 = ageStatus3;
        this.minorStatus2 = minorStatus3;
    }

    /**
     * super(object) already reads keys 1 to 4, 16 and 17, and this constructor then reads every
     * remaining key from toJson.
     */
    public LoginInfo(JSONObject object) {
        super(object);
        this.currentUid = object.optString("4", null);
        this.uid = object.optString("1", null);
        this.token = object.optString("5", null);
        this.account = object.optString("3", null);
        // Unlike the base constructor, a missing or non-numeric "2" throws NumberFormatException,
        // because optString returns "" and parseInt rejects it.
        this.loginType = LoginType.fromCode(Integer.parseInt(object.optString("2")));
        this.sessionKey = object.optString("6", null);
        this.nickname = object.optString("13", null);
        this.bindIds = object.optString("11", null);
        // A missing key gives false here, even though the field initializers default these flags
        // to true.
        this.needsRefresh = object.optBoolean("8");
        this.hasLoggedOut = object.optBoolean("12");
        this.quickLoginEnabled = object.optBoolean("14");
        // Here the security email can end up null, whereas the other constructor stores "" for an
        // empty one.
        this.securityEmail = object.optString("15", null);
        this.loginAccountCount = object.optInt("10");
        this.minorStatus2 = object.optInt("17");
        this.ageStatus2 = object.optInt("16");
    }

    /**
     * True only when both the uid and the token are non-empty.
     */
    public final boolean hasRequiredFields() {
        return !TextUtils.isEmpty(this.uid) && !TextUtils.isEmpty(this.token);
    }

    /**
     * Passes ageStatus2 and minorStatus2, not the inherited fields.
     */
    public final BaseLoginInfo toBaseInfo() {
        return new BaseLoginInfo(this.currentUid, this.uid, this.account, this.ageStatus2, this.minorStatus2, this.loginType);
    }

    /**
     * Writes a superset of the base keys, so BaseLoginInfo's JSON constructor can also read this
     * output.
     */
    @Override
    public final JSONObject toJson() {
        HashMap<String, String> map = new HashMap<>();
        map.put("1", this.uid);
        map.put("4", this.currentUid);
        map.put("5", this.token);
        map.put("3", this.account);
        map.put("2", "" + this.loginType.code);
        map.put("6", this.sessionKey);
        map.put("13", this.nickname);
        map.put("11", this.bindIds);
        map.put("8", "" + this.needsRefresh);
        map.put("12", "" + this.hasLoggedOut);
        map.put("14", "" + this.quickLoginEnabled);
        map.put("15", this.securityEmail);
        map.put("10", this.loginAccountCount + "");
        map.put("17", "" + this.minorStatus2);
        map.put("16", "" + this.ageStatus2);
        CommonParams.append(map);
        return new JSONObject(map);
    }

    @Override
    public final String toString() {
        return "LoginInfo:\nuid:" + this.uid + "\nnikename:" + this.nickname + "\ntype:" + this.loginType.code + "\ntoken:" + this.token + "\nlogin accounts:" + this.loginAccountCount + "\naccount:" + this.account + "\nsecurityEmail:" + this.securityEmail + "\nbindIDList:" + this.bindIds + "\nneedReFresh:" + this.needsRefresh + "\nhasLogout:" + this.hasLoggedOut + "\nquickLoginEnable:" + this.quickLoginEnabled + "\nageStatus:" + this.ageStatus2 + "\nminorStatus:" + this.minorStatus2;
    }

    public static final class LoginFlags {
        /**
         * Sets or clears loginType's bit in value. For example, value 1 with FACEBOOK applied
         * gives 3, and clearing GOOGLE from 3 gives 2. A null type, or a type whose flagBit is 0,
         * leaves value unchanged.
         */
        static int applyFlag(int value, LoginType loginType, boolean apply) {
            for (LoginType type : LoginType.values()) {
                if (loginType == type) {
                    int flag = type.flagBit;
                    if (apply) {
                        value |= flag;
                    } else {
                        value &= ~flag;
                    }
                }
            }
            return value;
        }
    }

    /**
     * build combines the constructor arguments with the optional public fields (previous,
     * preferredType, statuses), so set those before calling build.
     */
    public static final class LoginInfoBuilder {
        private final String account;
        private LoginType loginType;
        private final String bindIds;
        private final ArrayList<LoginType> availableTypes;
        private final String token;
        private final String sessionKey;
        private final String uid;
        /**
         * Despite its name, this value ends up in LoginInfo.quickLoginEnabled.
         */
        private boolean needsRefresh = true;
        /**
         * The LoginInfo from an earlier login. When its uid matches, build carries over its
         * bitmask.
         */
        public LoginInfo previous;
        public int ageStatus = 2;
        public int minorStatus = MinorStatus.PERMIT;
        public LoginType preferredType;
        /**
         * Public, so a caller may override it after construction and before build.
         */
        public boolean needsFallback;
        private String securityEmail;

        /**
         * quickLoginEnabled is unboxed, so it must not be null. A null type becomes UNKNOWN.
         */
        public LoginInfoBuilder(String uid2, String token2, String sessionKey2, String account2, LoginType type, String bindIds2, ArrayList<LoginType> availableTypes2, Boolean quickLoginEnabled) {
            this.uid = uid2;
            this.token = token2;
            this.sessionKey = sessionKey2;
            this.account = account2;
            this.availableTypes = availableTypes2 == null ? new ArrayList<>() : availableTypes2;
            this.bindIds = bindIds2;
            this.loginType = type == null ? LoginType.UNKNOWN : type;
            // For example, UNKNOWN with [GOOGLE, FACEBOOK] gives true, GOOGLE with [FACEBOOK]
            // gives true, and GOOGLE with an empty list gives false.
            this.needsFallback = (type == LoginType.UNKNOWN && this.availableTypes.size() > 1) || (!this.availableTypes.isEmpty() && !this.availableTypes.contains(this.loginType));
            this.needsRefresh = quickLoginEnabled.booleanValue();
        }

        public final LoginInfoBuilder setSecurityEmail(String securityEmail2) {
            this.securityEmail = TextUtils.isEmpty(securityEmail2) ? "" : securityEmail2;
            return this;
        }

        public final LoginInfo build() {
            LoginInfo info = new LoginInfo(this.uid, this.token, this.sessionKey, this.account, this.securityEmail, this.loginType, this.bindIds, this.ageStatus, this.minorStatus, this.availableTypes);
            info.quickLoginEnabled = this.needsRefresh;
            // Without a matching previous uid, the mask starts at 0 and gets the current type's
            // bit. For example, GOOGLE gives 1.
            if (this.previous == null || TextUtils.isEmpty(this.previous.uid) || !this.previous.uid.equals(info.uid)) {
                info.loginAccountCount = LoginFlags.applyFlag(info.loginAccountCount, info.loginType, true);
            } else if (this.preferredType != null) {
                if (this.previous.loginType != this.preferredType) {
                    info.needsRefresh = this.previous.needsRefresh;
                }
                info.loginAccountCount = LoginFlags.applyFlag(this.previous.loginAccountCount, this.preferredType, false);
            } else {
                // With the same uid and no preferred type, the previous mask is kept, and the
                // current type's bit is added if the type changed.
                info.loginAccountCount = this.previous.loginAccountCount;
                if (this.previous.loginType != info.loginType) {
                    info.loginAccountCount = LoginFlags.applyFlag(this.previous.loginAccountCount, info.loginType, true);
                }
            }
            if (this.needsFallback) {
                AlerterLog.debug("before:" + info.loginAccountCount);
                LoginType moreEnableType = LoginType.UNKNOWN;
                LoginType moreType = null;
                // Walks the available types in order. The first type that SdkContext's runtime
                // config reports enabled becomes the candidate, but an enabled type whose bit is
                // already in the mask wins at once. The first disabled type is remembered. For
                // example, [GOOGLE, FACEBOOK] both enabled with mask 2 gives FACEBOOK.
                for (LoginType type : info.availableTypes) {
                    if (SdkContext.getRuntimeConfig().isMethodEnabled(type)) {
                        if (moreEnableType == LoginType.UNKNOWN) {
                            moreEnableType = type;
                        }
                        if (type.flagBit != 0 && (type.flagBit & info.loginAccountCount) == type.flagBit) {
                            moreEnableType = type;
                            break;
                        }
                    } else if (moreType == null) {
                        moreType = type;
                    }
                }
                AlerterLog.debug("after:" + info.loginAccountCount);
                // If no enabled type was found, the first listed type is taken as is.
                if (moreEnableType == LoginType.UNKNOWN && info.availableTypes != null && info.availableTypes.size() > 0) {
                    moreEnableType = info.availableTypes.get(0);
                }
                if (moreEnableType == LoginType.UNKNOWN && moreType != null && !TextUtils.isEmpty(info.token)) {
                    moreEnableType = moreType;
                }
                // The fallback overrides whatever type the builder was given.
                info.loginType = moreEnableType;
            }
            return info;
        }
    }
}
