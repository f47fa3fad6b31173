/*
 * Callback that receives the JSON messages SuspensionManager.sendMessage forwards to the host SDK.
 */
package com.elravo.suspension;

import org.json.JSONObject;

public interface SuspensionSendCallback {
    void onSendMessage(JSONObject message);
}
