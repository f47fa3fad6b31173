/*
 * Fetches the floating-window configuration with a GET, sending device and login identifiers when
 * present, and turns the JSON body into a FloatingConfig with its Entrance list. BaseRequest has
 * already rejected nonzero codes before parseConfig runs.
 */
package com.elravo.suspension.floating;

import android.text.TextUtils;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.suspension.common.Config;
import com.elravo.suspension.crypto.SuspensionLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FloatingConfigRequest extends AsyncRequest<FloatingConfig> {

    public FloatingConfigRequest() {
        super("/api/games/floating_window/config");
    }

    private static FloatingConfig parseConfig(UrlResponse response) {
        try {
            String jsonText = new String(response.content);
            JSONObject json = new JSONObject(jsonText);

            List<Entrance> entrances = new ArrayList<Entrance>();
            FloatingConfig config = new FloatingConfig();

            // These three fields are required: a missing or mistyped one throws, is logged, and
            // surfaces as an ApiCallException with a default ApiError.
            config.alertType = json.getInt("alert_type");
            config.code = json.getInt("code");
            config.enable = json.getBoolean("enable");

            // Without an entrance array, config.entrances stays null rather than empty; inside
            // each entry, missing strings become empty and missing numbers become 0.
            JSONArray entranceArray = json.optJSONArray("entrance");
            if (entranceArray != null) {
                for (int i=0; i<entranceArray.length(); i++) {
                    Entrance entrance = new Entrance();
                    JSONObject entranceObj = entranceArray.getJSONObject(i);

                    entrance.key = entranceObj.optString("key");
                    entrance.url = entranceObj.optString("url");
                    entrance.text = entranceObj.optString("text");
                    entrance.icon = entranceObj.optString("icon");
                    entrance.status = entranceObj.optInt("status");
                    entrance.openType = entranceObj.optInt("open_type");

                    entrances.add(entrance);
                }
                config.entrances = entrances;
            }

            return config;
        } catch (Throwable ex) {
            SuspensionLog.logError(ex);
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    protected final FloatingConfig parseData(UrlResponse response) {
        return parseConfig(response);
    }

    @Override
    public final void addParams(ArrayList<KeyValuePair> queries) {
        String deviceID = Config.getInstance().getDeviceId();
        String nuid = Config.getInstance().getUserId();
        String nToken = Config.getInstance().getToken();

        // Checked before the user pair, so device_id, when non-empty, is the first field.
        if (null != deviceID && !TextUtils.isEmpty(deviceID)) {
            queries.add(new KeyValuePair("device_id", deviceID));
        }

        // user_id and token go in only as a pair, when both are non-empty; a user id without a
        // token sends neither.
        if (null != nuid && !TextUtils.isEmpty(nuid) && null != nToken
                && !TextUtils.isEmpty(nToken)) {
            queries.add(new KeyValuePair("user_id", Config.getInstance().getUserId()));
            queries.add(new KeyValuePair("token", Config.getInstance().getToken()));
        }

        // The common BaseRequest fields are appended after the identifiers added here.
        super.addParams(queries);
    }

    @Override
    public final UrlMethod getMethod() {
        // Overrides BaseRequest's POST.
        return UrlMethod.GET;
    }
}
