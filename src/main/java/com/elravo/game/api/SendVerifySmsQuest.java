/*
 * Asks the server to send a verification SMS to a mobile number with a POST and returns the
 * response's code and is_new flag. The body holds only the device ID and the number.
 */
package com.elravo.game.api;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendVerifySmsQuest extends CallbackQuest<SendVerifySmsResult> {
    private String mobileNum;

    public SendVerifySmsQuest(String mobileNum) {
        super("/api/users/login/mobile/send_verify_sms");

        this.mobileNum = mobileNum;
    }

    /**
     * Missing keys read as 0 and false; bad JSON is logged and turned into an ApiCallException
     * with a default error.
     */
    private static SendVerifySmsResult parseSendResult(UrlResponse response) {
        try {
            JSONObject object = new JSONObject(new String(response.content));

            int code = object.optInt("code");
            boolean isNew = object.optBoolean("is_new");

            return new SendVerifySmsResult(code, isNew);
        } catch (JSONException e) {
            AlerterLog.logException(e);
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    protected final SendVerifySmsResult decode(UrlResponse response) {
        return parseSendResult(response);
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        ArrayList<KeyValuePair> list = new ArrayList();

        list.add(new KeyValuePair("device_id", device.userId));
        list.add(new KeyValuePair("mobile_num", mobileNum));

        return list;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
