/*
 * Asks the security-email send_code endpoint to send a verification code and returns the server's
 * msg text. A caller builds it with a user id and token, then picks an operation with one of the
 * withOpType methods, which also set the email. createData reads both fields when the body is
 * built, so the chosen method must be called before then. Without one, op_type is sent as 0 and no
 * email pair is added.
 */
package com.elravo.game.security.email;

import android.text.TextUtils;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.api.CallbackQuest;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SendEmailCodeRequest extends CallbackQuest {

    private final String userId;
    private final String token;
    /**
     * Stays 0 until a withOpType method sets it to a value from 1 to 7, and the last call wins.
     */
    private int opType;
    private String email;

    public SendEmailCodeRequest(String userId, String token) {
        super("/api/users/security_email/send_code");
        this.userId = userId;
        this.token = token;
    }

    @Override
    public final Object decode(UrlResponse resp) {
        return parseMessage(resp);
    }

    /**
     * Returns an empty string when msg is absent. Content that cannot be parsed raises an
     * ApiCallException with a default ApiError.
     */
    private static String parseMessage(UrlResponse resp) {
        try {
            return new JSONObject(new String(resp.content)).optString("msg");
        } catch (Exception e) {
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        ArrayList<KeyValuePair> list = new ArrayList<>();
        list.add(new KeyValuePair("device_id", device.userId));
        // The user credentials are only sent when a token is present
        if (!TextUtils.isEmpty(token)) {
            list.add(new KeyValuePair("token", token));
            list.add(new KeyValuePair("user_id", userId));
        }
        // op_type is always sent, so withOpType3 gives "3". The email pair is skipped when the
        // email is null or empty.
        list.add(new KeyValuePair("op_type", opType + ""));
        if (!TextUtils.isEmpty(email)) {
            list.add(new KeyValuePair("email", email));
        }
        return list;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }

    /**
     * Each withOpTypeN method returns this for chaining. It overwrites the email and operation set
     * by any earlier call.
     */
    public final SendEmailCodeRequest withOpType1(String email) {
        this.email = email;
        opType = 1;
        return this;
    }

    public final SendEmailCodeRequest withOpType2(String email) {
        this.email = email;
        opType = 2;
        return this;
    }

    public final SendEmailCodeRequest withOpType3(String email) {
        this.email = email;
        opType = 3;
        return this;
    }

    public final SendEmailCodeRequest withOpType4(String email) {
        this.email = email;
        opType = 4;
        return this;
    }

    public final SendEmailCodeRequest withOpType5(String email) {
        this.email = email;
        opType = 5;
        return this;
    }

    public final SendEmailCodeRequest withOpType6(String email) {
        this.email = email;
        opType = 6;
        return this;
    }

    public final SendEmailCodeRequest withOpType7(String email) {
        this.email = email;
        opType = 7;
        return this;
    }
}
