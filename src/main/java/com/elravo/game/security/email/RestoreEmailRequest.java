/*
 * Posts a device id, email and verification code to the security-email restore endpoint and turns
 * the JSON reply into an EmailRestoreResult. The base class takes the endpoint path and supplies
 * the inherited device. decode hands the raw response to parseBody, and createData builds the form
 * body.
 */
package com.elravo.game.security.email;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.api.CallbackQuest;

import java.util.ArrayList;

import org.json.JSONObject;

public final class RestoreEmailRequest extends CallbackQuest {

    private final String verifyCode;
    private final String email;

    public RestoreEmailRequest(String code, String email) {
        super("/api/users/security_email/restore");
        this.verifyCode = code;
        this.email = email;
    }

    @Override
    public final Object decode(UrlResponse resp) {
        return parseBody(resp);
    }

    /**
     * Missing keys become empty strings through optString instead of failing. Only unreadable JSON
     * or absent content lands in the catch, which reports a default ApiError.
     */
    private static EmailRestoreResult parseBody(UrlResponse resp) {
        try {
            JSONObject obj = new JSONObject(new String(resp.content));
            String userId = obj.optString("user_id");
            String token = obj.optString("sdk_token");
            String message = obj.optString("msg");
            return new EmailRestoreResult(userId, token, message);
        } catch (Exception e) {
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        ArrayList<KeyValuePair> list = new ArrayList<>();
        // device_id comes from the inherited device, and the constructor's code argument is sent
        // as verify_code.
        list.add(new KeyValuePair("device_id", device.userId));
        list.add(new KeyValuePair("email", this.email));
        list.add(new KeyValuePair("verify_code", this.verifyCode));
        return list;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
