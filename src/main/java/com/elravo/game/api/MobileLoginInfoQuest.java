/*
 * Asks the server, with a GET, for login info about a mobile number and returns the response's
 * code and is_new flag. The number and device ID are added to the shared query parameters.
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

public final class MobileLoginInfoQuest extends CallbackQuest<MobileLoginInfoResult> {
    private String mobileNum;

    public MobileLoginInfoQuest(String mobileNum) {
        super("/api/users/login/mobile/info");

        this.mobileNum = mobileNum;
    }

    /**
     * optInt and optBoolean give 0 and false for missing keys; when reached from parseResponse a
     * nonzero code has already been thrown, so code here reads 0.
     */
    private static MobileLoginInfoResult parseInfo(UrlResponse response) {
        try {
            JSONObject object = new JSONObject(new String(response.content));

            int code = object.optInt("code");
            boolean isNew = object.optBoolean("is_new");

            return new MobileLoginInfoResult(code, isNew);
        } catch (JSONException e) {
            AlerterLog.logException(e);
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    public final ArrayList<KeyValuePair> createQueries() {
        // Starts from the base queries so the game, version, time zone and client fields go along
        // too.
        ArrayList<KeyValuePair> list = super.createQueries();

        list.add(new KeyValuePair("device_id", device.userId));
        list.add(new KeyValuePair("mobile_num", mobileNum));

        return list;
    }

    @Override
    protected final MobileLoginInfoResult decode(UrlResponse response) {
        return parseInfo(response);
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.GET;
    }
}
