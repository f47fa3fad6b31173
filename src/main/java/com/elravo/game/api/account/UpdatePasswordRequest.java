/*
 * Posts a new password to the update_password endpoint and returns the username from the reply.
 * The caller picks the mode by setting opType, through withTicket for 1 or directly for other
 * values, and fills in the public fields that mode needs before the form is built. createData then
 * adds only that mode's extra fields.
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

public final class UpdatePasswordRequest extends CallbackQuest {
    public String email;
    /**
     * Defaults to 0, for which only device_id, password and op_type are sent.
     */
    public int opType;
    public String oldPassword;
    private String password;
    private String ticket;
    public String token;
    public String userId;

    public UpdatePasswordRequest(String password) {
        super("/api/users/login/noah/update_password");
        this.password = password;
    }

    private static String parseUsername(UrlResponse urlResponse) {
        try {
            // An absent username gives an empty string, and bad JSON becomes an ApiCallException.
            return new JSONObject(new String(urlResponse.content)).optString("username");
        } catch (Exception e) {
            throw new ApiCallException(new ApiError());
        }
    }

    public final UpdatePasswordRequest withTicket(String ticket) {
        this.ticket = ticket;
        // In ticket mode the form becomes device_id, password, op_type=1 and ticket.
        this.opType = 1;
        return this;
    }

    @Override
    public final Object decode(UrlResponse urlResponse) {
        return parseUsername(urlResponse);
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        ArrayList<KeyValuePair> arrayList = new ArrayList();
        arrayList.add(new KeyValuePair("device_id", device.userId));
        arrayList.add(new KeyValuePair("password", this.password));
        arrayList.add(new KeyValuePair("op_type", this.opType + ""));
        // Modes 2 and 3 read the public userId and token, plus oldPassword or email, so those must
        // be set before this runs; any other value adds nothing here.
        switch (this.opType) {
            case 1:
                arrayList.add(new KeyValuePair("ticket", this.ticket));
                break;
            case 2:
                arrayList.add(new KeyValuePair("old_password", this.oldPassword));
                arrayList.add(new KeyValuePair("user_id", this.userId));
                arrayList.add(new KeyValuePair("token", this.token));
                break;
            case 3:
                arrayList.add(new KeyValuePair("email", this.email));
                arrayList.add(new KeyValuePair("user_id", this.userId));
                arrayList.add(new KeyValuePair("token", this.token));
                break;
        }
        return arrayList;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
