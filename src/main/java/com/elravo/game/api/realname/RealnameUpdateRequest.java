/*
 * Posts the user's real name, id number and id region to the realname update endpoint,
 * authenticated with the uid and token of the stored account, and returns the reply body as text.
 */
package com.elravo.game.api.realname;

import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.api.CallbackQuest;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.store.StoreManager;

import java.util.ArrayList;

public final class RealnameUpdateRequest extends CallbackQuest {
    private String idNum;
    private String idRegion;
    private String realName;

    public RealnameUpdateRequest(String realName, String idNum, String idRegion) {
        super("/realname/api/realname/update");
        this.idNum = idNum;
        this.realName = realName;
        this.idRegion = idRegion;
    }

    @Override
    public final Object decode(UrlResponse urlResponse) {
        // There is no parsing: the body is returned as a default-charset string.
        return new String(urlResponse.content);
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        // Starts from the parent's fields and appends to them, so anything the base class adds is
        // sent too.
        ArrayList<KeyValuePair> createData = super.createData();
        // Requires a stored account, whose uid and token authenticate the call.
        LoginInfo loadAccount = StoreManager.getInstance().loadAccount();
        createData.add(new KeyValuePair("device_id", device.userId));
        createData.add(new KeyValuePair("user_id", loadAccount.uid));
        createData.add(new KeyValuePair("token", loadAccount.token));
        createData.add(new KeyValuePair("realname", this.realName));
        createData.add(new KeyValuePair("id_num", this.idNum));
        createData.add(new KeyValuePair("id_region", this.idRegion));
        return createData;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
