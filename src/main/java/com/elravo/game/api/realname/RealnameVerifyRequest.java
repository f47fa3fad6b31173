/*
 * Posts the real name, id number, id region and stored-account credentials to the realname verify
 * endpoint and parses the reply into a RealnameVerifyResult.
 */
package com.elravo.game.api.realname;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.api.CallbackQuest;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.store.StoreManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RealnameVerifyRequest extends CallbackQuest {
    private String idNum;
    private String idRegion;
    private String realName;

    public RealnameVerifyRequest(String realName, String idNum, String idRegion) {
        super("/realname/api/realname/verify");
        this.idNum = idNum;
        this.realName = realName;
        this.idRegion = idRegion;
    }

    private static RealnameVerifyResult parseVerifyResult(UrlResponse urlResponse) {
        try {
            JSONObject jsonObject = new JSONObject(new String(urlResponse.content));
            // realname_type is required, since getString throws when it is missing; need_aas is
            // optional and reads as false when absent.
            return new RealnameVerifyResult(jsonObject.getString("realname_type"), jsonObject.optBoolean("need_aas"));
        } catch (JSONException e) {
            // Any JSON problem, including a missing realname_type, becomes an ApiCallException
            // carrying ApiError(10004, null).
            throw new ApiCallException(new ApiError(10004, null));
        }
    }

    @Override
    public final Object decode(UrlResponse urlResponse) {
        return parseVerifyResult(urlResponse);
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        // As in the update request, this appends to the parent's fields and reads uid and token
        // from the stored account, which must exist.
        ArrayList<KeyValuePair> createData = super.createData();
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
