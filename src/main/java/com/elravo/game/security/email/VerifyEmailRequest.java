/*
 * Posts an email verification to the security-email verify endpoint and parses the reply into a
 * VerifyEmailResult. On success it writes the returned security email into the account saved by
 * StoreManager. Token and user id are fixed at construction. opType, email and verifyCode are
 * public fields that a caller sets before the body is built. onSuccess casts its argument, so it
 * relies on decode having produced a VerifyEmailResult.
 */
package com.elravo.game.security.email;

import android.text.TextUtils;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.api.CallbackQuest;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.store.StoreManager;

import java.util.ArrayList;

import org.json.JSONObject;

public final class VerifyEmailRequest extends CallbackQuest {

    private final String token;
    private final String userId;

    /**
     * Defaults to 0 if never set, and it is always sent as op_type.
     */
    public int opType;
    public String email;
    public String verifyCode;

    public VerifyEmailRequest(String userId, String token) {
        super("/api/users/security_email/verify");
        this.userId = userId;
        this.token = token;
    }

    @Override
    public final Object decode(UrlResponse resp) {
        return parseResult(resp);
    }

    /**
     * Absent keys yield 0 for code and empty strings for msg and security_email. Only parsing
     * failures raise a generic ApiCallException.
     */
    private static VerifyEmailResult parseResult(UrlResponse resp) {
        try {
            JSONObject json = new JSONObject(new String(resp.content));
            return new VerifyEmailResult(
                    json.optInt("code"),
                    json.optString("msg"),
                    json.optString("security_email")
            );
        } catch (Exception e) {
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    protected final void onSuccess(Object retObj) {
        VerifyEmailResult verifyEmailResult = (VerifyEmailResult) retObj;
        LoginInfo lastLoginInfo = StoreManager.getInstance().loadAccount();
        // With no saved account, a successful reply is turned into an ApiCallException carrying
        // error 10001.
        if (lastLoginInfo == null) {
            throw new ApiCallException(new ApiError(10001, null));
        } else {
            // Store the new security email on the saved account of the same user
            if (lastLoginInfo.uid.equals(userId)) {
                // The other fields the constructor takes, and the nickname, are copied unchanged.
                // When the saved uid differs from userId, nothing is saved and no error is raised.
                LoginInfo loginInfo = new LoginInfo(
                        lastLoginInfo.uid,
                        lastLoginInfo.token,
                        lastLoginInfo.sessionKey,
                        lastLoginInfo.account,
                        verifyEmailResult.securityEmail,
                        lastLoginInfo.loginType,
                        lastLoginInfo.bindIds,
                        lastLoginInfo.ageStatus2,
                        lastLoginInfo.minorStatus2,
                        lastLoginInfo.availableTypes
                );
                // nickname is not a constructor argument, so it is set before saveAccount replaces
                // the stored account with this copy.
                loginInfo.nickname = lastLoginInfo.nickname;
                StoreManager.getInstance().saveAccount(loginInfo);
            }
        }
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        ArrayList<KeyValuePair> list = new ArrayList<>();
        list.add(new KeyValuePair("device_id", device.userId));
        // token and user_id are sent unconditionally, unlike email and verify_code, which are
        // skipped when null or empty.
        list.add(new KeyValuePair("token", token));
        list.add(new KeyValuePair("user_id", userId));
        list.add(new KeyValuePair("op_type", opType + ""));
        if (!TextUtils.isEmpty(email)) {
            list.add(new KeyValuePair("email", email));
        }
        if (!TextUtils.isEmpty(verifyCode)) {
            list.add(new KeyValuePair("verify_code", verifyCode));
        }
        return list;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }

}
