/*
 * Posts an email and a verification code to the security email ticket endpoint and returns the
 * ticket string from the JSON reply.
 */
package com.elravo.game.api.account;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.api.CallbackQuest;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SecurityEmailTicketRequest extends CallbackQuest {
    private final String email;
    /**
     * Set to 7 by the constructor and sent as op_type; no code here changes it.
     */
    private int opType;
    private final String verifyCode;

    public SecurityEmailTicketRequest(String email, String verifyCode) {
        super("/api/users/security_email/ticket");
        this.verifyCode = verifyCode;
        this.email = email;
        this.opType = 7;
    }

    private static String parseTicket(UrlResponse urlResponse) {
        try {
            // optString yields an empty string when ticket is missing, while malformed JSON goes
            // to the catch and becomes an ApiCallException with a default ApiError.
            return new JSONObject(new String(urlResponse.content)).optString("ticket");
        } catch (Exception e) {
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    public final Object decode(UrlResponse urlResponse) {
        return parseTicket(urlResponse);
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        ArrayList<KeyValuePair> arrayList = new ArrayList();
        arrayList.add(new KeyValuePair("device_id", device.userId));
        // Converted to text, so the form carries op_type=7.
        arrayList.add(new KeyValuePair("op_type", this.opType + ""));
        arrayList.add(new KeyValuePair("verify_code", this.verifyCode));
        arrayList.add(new KeyValuePair("email", this.email));
        return arrayList;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
