/*
 * Builds a POST to the user roles endpoint that sends the device id, the caller's user id and
 * token, a role id and optional role info, and returns the reply body as text.
 */
package com.elravo.game.api;

import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;

import java.util.ArrayList;

public final class RolesRequest extends CallbackQuest {
    String roleId;
    String roleInfo;
    String token;
    String userId;

    public RolesRequest(String userId, String token, String roleId, String roleInfo) {
        super("/api/users/roles");
        this.userId = userId;
        this.token = token;
        this.roleId = roleId;
        this.roleInfo = roleInfo;
    }

    @Override
    protected final Object decode(UrlResponse urlResponse) {
        // The result is the raw body, decoded with the platform default charset, with no JSON
        // parsing.
        return new String(urlResponse.content);
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        ArrayList<KeyValuePair> arrayList = new ArrayList();
        arrayList.add(new KeyValuePair("device_id", device.userId));
        arrayList.add(new KeyValuePair("user_id", this.userId));
        arrayList.add(new KeyValuePair("token", this.token));
        arrayList.add(new KeyValuePair("role_id", this.roleId));
        // A null roleInfo leaves role_info out of the form entirely rather than sending it empty.
        if (this.roleInfo != null) {
            arrayList.add(new KeyValuePair("role_info", this.roleInfo));
        }
        return arrayList;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
