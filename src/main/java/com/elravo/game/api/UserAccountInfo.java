/*
 * Turns a login response's JSON into an account record. parseUserInfo tokenizes a string and
 * delegates to parseUserJson. That method reads the nested user object plus one top-level field
 * and hands everything to the private constructor. channelType and verified are not set by the
 * parser and keep their defaults.
 */
package com.elravo.game.api;

import android.text.TextUtils;

import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class UserAccountInfo {
    public String sessionData;
    public String userId;
    /**
     * Stays UNKNOWN after parsing, since parseUserJson does not set it.
     */
    public LoginType channelType = LoginType.UNKNOWN;
    public String account;
    public String accessToken;
    public String loginToken;
    public String securityEmail = "";
    public String confirmMessage;
    public boolean verified;
    public boolean securityEmailBindGuide = false;
    public ArrayList<LoginType> boundAccountTypes;
    public String boundAccountIds;
    public int notifyLevel;
    public int ageStatus;
    public int minorStatus;
    public boolean quickLoginEnabled;

    private UserAccountInfo(final String sessionData, final String userId, final String account,
                            final String loginToken, final String accessToken, final String securityEmail,
                            final String confirmMessage, final String boundAccountIds, final int notifyLevel,
                            final int ageStatus, final int minorStatus, final ArrayList<LoginType> boundAccountTypes,
                            final boolean quickLoginEnabled, final boolean securityEmailBindGuide) {
        this.sessionData = sessionData;
        this.userId = userId;
        this.account = account;
        this.loginToken = loginToken;
        this.accessToken = accessToken;
        this.securityEmail = securityEmail;
        this.confirmMessage = confirmMessage;
        this.boundAccountIds = boundAccountIds;
        this.notifyLevel = notifyLevel;
        this.ageStatus = ageStatus;
        this.minorStatus = minorStatus;
        this.boundAccountTypes = boundAccountTypes;
        this.quickLoginEnabled = quickLoginEnabled;
        this.securityEmailBindGuide = securityEmailBindGuide;
    }

    public static UserAccountInfo parseUserJson(final String sessionData, final JSONObject json) throws JSONException {
        // getJSONObject throws when user is missing or not an object, so callers of this method
        // must handle JSONException.
        final JSONObject user = json.getJSONObject("user");

        final JSONArray boundTypes = user.optJSONArray("bound_account_types");
        final ArrayList<LoginType> boundAccountTypes = new ArrayList<LoginType>();
        // Clears the shared unknownCodes on LoginType.UNKNOWN before any codes are read, so only
        // this response's codes are recorded there.
        LoginType.UNKNOWN.unknownCodes.clear();
        if (boundTypes != null) {
            // getInt throws JSONException on a non-numeric entry, which aborts the whole parse.
            for (int i = 0; i < boundTypes.length(); i++) {
                final LoginType type = LoginType.fromCode(boundTypes.getInt(i));
                // At most one UNKNOWN is kept: an earlier one is removed and the new one appended,
                // so codes a, x, y with x and y unrecognized give [type of a, UNKNOWN].
                if (LoginType.UNKNOWN == type) {
                    boundAccountTypes.remove(LoginType.UNKNOWN);
                }
                boundAccountTypes.add(type);
            }
        }

        final JSONObject boundIds = user.optJSONObject("bound_account_ids");
        // The ids object is kept as its JSON text, or null when absent.
        final String boundAccountIds = (boundIds != null)? boundIds.toString() : null;

        // confirm_message is read from the top-level object, not from user.
        String confirmMessage = json.optString("confirm_message");
        // The two guide levels are combined by taking the larger, e.g. notify_guest_bind 1 and
        // unknown_bind_guide 2 give notifyLevel 2.
        int notifyLevel = user.optInt("notify_guest_bind",0);
        int level = user.optInt("unknown_bind_guide",0);
        int minorStatus = user.optInt("minor_status",0);
        // ageStatus defaults to 2 and minorStatus to 0 when their keys are missing.
        int ageStatus = user.optInt("age_status",2);
        // An explicit JSON null becomes an empty string, as does a missing key.
        String securityEmail = user.isNull("security_email") ? "" : user.optString("security_email","");
        // id, login_token and token map to userId, loginToken and accessToken respectively.
        return new UserAccountInfo(
                sessionData,
                user.optString("id"),
                user.optString("account"),
                user.optString("login_token"),
                user.optString("token"),
                securityEmail,
                confirmMessage,
                boundAccountIds,
                Math.max(notifyLevel, level),
                ageStatus,
                minorStatus,
                boundAccountTypes,
                user.optBoolean("quick_login_enable"),
                user.optBoolean("security_email_bind_guide", false)
        );
    }

    public static UserAccountInfo parseUserInfo(final String sessionData, final String jsonString) {
        // Returns null for empty input and for any JSONException, which is logged, not rethrown.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONTokener tokener = new JSONTokener(jsonString);
            // The top-level value is cast to JSONObject, so the string must hold a JSON object.
            final JSONObject json = (JSONObject) tokener.nextValue();
            return parseUserJson(sessionData,json);
        } catch (JSONException e) {
            AlerterLog.logException(e);
        }
        return null;
    }
}
