/*
 * Stores the device's user record as JSON under the game id in a preference group named device,
 * with a fixed UDID taken from an MD5 hash. saveDevice writes keys 0 and 1 plus common parameters
 * and keeps the record in memory. getDevice returns that in-memory record when set and otherwise
 * parses the stored JSON.
 */
package com.elravo.game.store;

import android.content.Context;

import com.elravo.core.security.SecurityUtils;
import com.elravo.core.storage.DefaultPreference;
import com.elravo.game.flows.bean.CommonParams;
import com.elravo.game.flows.bean.UserRecord;
import com.elravo.game.widgets.AlerterLog;

import java.util.HashMap;

import org.json.JSONObject;

public final class DevicePreference extends DefaultPreference {

    private UserRecord cachedDevice;

    public DevicePreference(Context context, String gameId) {
        super(context, gameId, "device");
    }

    @Override
    public final String getUDID(Context context) {
        // Hex form of the MD5 of a constant string, so the result never depends on the context.
        return SecurityUtils.hexlify(SecurityUtils.md5("deviceInfo3725640132633553496".getBytes()));
    }

    public synchronized UserRecord getDevice() {
        if (cachedDevice != null) {
            return cachedDevice;
        }
        try {
            String json = get(this.gameId);
            // Missing or unparsable stored data makes this return null.
            return new UserRecord(new JSONObject(json));
        } catch (Exception ignore) {
            // ignore
        }
        return null;
    }

    public void saveDevice(UserRecord user) {
        if (user == null) {
            return;
        }
        cachedDevice = user;
        HashMap<String, String> jsonMap = new HashMap<>();
        // Only the user id and session token are written from the record, under keys "0" and "1".
        jsonMap.put("0", user.userId);
        jsonMap.put("1", user.sessionToken);
        // add common params
        CommonParams.append(jsonMap);
        boolean isSuccess = save(this.gameId, new JSONObject(jsonMap).toString());
        AlerterLog.debug("saveDeviceInfo:" + isSuccess);
    }
}
