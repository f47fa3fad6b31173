/*
 * Builds the migrate-code generate URL for a logged-in account. The static helper checks its
 * inputs, and the private constructor passes the account uid to the base request. createData then
 * adds the user id and a storage-write flag to the base data before buildQueryUrl encodes it.
 */
package com.elravo.game.api;

import android.Manifest;
import android.text.TextUtils;

import com.elravo.core.network.KeyValuePair;
import com.elravo.game.GameUtils;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.UserRecord;

import java.util.ArrayList;

public final class MigrateCodeRequest extends ApiRequest {
    private LoginInfo account;

    private MigrateCodeRequest(final FlowScene scene, final UserRecord device, LoginInfo account) {
        super(scene, device, "/user_center/migrate_code/generate", account != null? account.uid : null);
        this.account = account;
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        final ArrayList<KeyValuePair> data = super.createData();
        // user_id is added only when the uid is non-empty, after the base request's own fields.
        if (account != null && !TextUtils.isEmpty(account.uid)) {
            data.add(new KeyValuePair("user_id", account.uid));
        }
        // writable is "1" when the app holds WRITE_EXTERNAL_STORAGE and "0" otherwise.
        data.add(new KeyValuePair("writable",
                GameUtils.hasPermission(SdkContext.getInstance().appContext,Manifest.permission.WRITE_EXTERNAL_STORAGE)?"1":"0"));
        return data;
    }

    public static String generateMigrateCode(final FlowScene scene, final UserRecord device, LoginInfo account) {
        // Both device and account are required; if either is missing the method returns null
        // without building a request.
        if (device == null || account == null) {
            return null;
        }
        return new MigrateCodeRequest(scene, device, account).buildQueryUrl();
    }

    @Override
    public final String getUrl() {
        return SdkContext.getSettings().host + path;
    }
}
