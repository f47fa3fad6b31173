/*
 * Sends a POST that unbinds one account type from a user, then rewrites the locally stored account
 * to match. decode runs first and builds a LoginOption from the bound_account_types codes, the
 * account string and the bound_account_ids object kept as JSON text. onSuccess merges that with
 * the stored LoginInfo, fills the nickname from cached or freshly fetched AccountBindings, and
 * saves the result through StoreManager.
 */
package com.elravo.game.api;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnbindAccountRequest extends CallbackQuest {
    private final String userId;
    private final String token;
    /**
     * A numeric login type code, sent as the type field and mapped with LoginType.fromCode in
     * onSuccess.
     */
    private final int accountType;

    public UnbindAccountRequest(String userId, String token, int accountType) {
        super("/api/users/unbind");
        this.userId = userId;
        this.token = token;
        this.accountType = accountType;
    }

    private LoginOption parseUnbindResponse(UrlResponse urlResponse) {
        try {
            // getJSONObject makes the user object mandatory, so a missing user or an unreadable
            // body ends in the catch below and becomes an ApiCallException with a default
            // ApiError.
            JSONObject jsonForApiKey = new JSONObject(new String(urlResponse.content)).getJSONObject("user");
            JSONArray optJSONArray = jsonForApiKey.optJSONArray("bound_account_types");
            // Resets shared state held on the UNKNOWN constant before this response's codes are
            // mapped.
            LoginType.UNKNOWN.unknownCodes.clear();
            ArrayList<LoginType> arrayList = new ArrayList();
            if (optJSONArray != null) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    LoginType fromCode = LoginType.fromCode(optJSONArray.getInt(i));
                    // keep a single UNKNOWN entry in the list
                    if (LoginType.UNKNOWN == fromCode) {
                        // Removing before adding also moves UNKNOWN to the position of the last
                        // unknown code, so codes mapping to [A, UNKNOWN, B, UNKNOWN] yield [A, B,
                        // UNKNOWN].
                        arrayList.remove(LoginType.UNKNOWN);
                    }
                    arrayList.add(fromCode);
                }
            }
            String boundIds = null;
            JSONObject optJSONObject = jsonForApiKey.optJSONObject("bound_account_ids");
            if (optJSONObject != null) {
                // boundIds stays null when bound_account_ids is absent or is not an object.
                boundIds = optJSONObject.toString();
            }
            return new LoginOption(device.userId, jsonForApiKey.optString("account"), boundIds, arrayList);
        } catch (Exception e) {
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    protected final Object decode(UrlResponse urlResponse) {
        return parseUnbindResponse(urlResponse);
    }

    @Override
    protected final void onSuccess(Object result) {
        LoginOption loginOption = (LoginOption) result;
        LoginInfo loadAccount = StoreManager.getInstance().loadAccount();
        // If no account is stored, nothing is updated or saved.
        if (loadAccount != null) {
            LoginType fromCode = LoginType.fromCode(this.accountType);
            ArrayList<LoginType> arrayList = loginOption.loginTypes;
            // If the stored login type is the one being unbound, it becomes UNKNOWN; otherwise it
            // is kept. The uid, token, session key and quick-login flag carry over from the stored
            // account.
            LoginInfo.LoginInfoBuilder builder = new LoginInfo.LoginInfoBuilder(loadAccount.uid, loadAccount.token, loadAccount.sessionKey, loginOption.key, loadAccount.loginType == fromCode ? LoginType.UNKNOWN : loadAccount.loginType, loginOption.iconUrl, arrayList, loadAccount.quickLoginEnabled);
            builder.previous = loadAccount;
            builder.ageStatus = loadAccount.ageStatus2;
            builder.minorStatus = loadAccount.minorStatus2;
            LoginInfo.LoginInfoBuilder emailBuilder = builder.setSecurityEmail(loadAccount.securityEmail);
            // The unbound type is recorded as the preferred type.
            emailBuilder.preferredType = fromCode;
            LoginInfo updatedAccount = emailBuilder.build();
            // Cached bindings are looked up by uid, and when none are cached the nickname is not
            // set here.
            AccountBindings bindings = SdkContext.getRuntimeConfig().getResponse(loadAccount.uid);
            if (bindings != null) {
                updatedAccount.nickname = bindings.getAccountId(updatedAccount.loginType);
                // cached bindings lack this login type: reload them from the server
                if (updatedAccount.nickname == null) {
                    try {
                        // This is a blocking fetch; if it throws, the nickname stays null and the
                        // account is still saved below.
                        bindings = (AccountBindings) new UserInfoRequest(this.userId, this.token, FlowScene.UNBIND).fetch();
                        if (bindings != null) {
                            // The fresh bindings replace the cache entry for this uid.
                            SdkContext.getRuntimeConfig().putResponse(loadAccount.uid, bindings);
                            updatedAccount.nickname = bindings.getAccountId(updatedAccount.loginType);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            StoreManager.getInstance().saveAccount(updatedAccount);
        }
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        ArrayList<KeyValuePair> arrayList = new ArrayList();
        arrayList.add(new KeyValuePair("device_id", device.userId));
        arrayList.add(new KeyValuePair("token", this.token));
        arrayList.add(new KeyValuePair("user_id", this.userId));
        // Sent as a decimal string, so a code of 3 becomes "3".
        arrayList.add(new KeyValuePair("type", this.accountType + ""));
        return arrayList;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
