/*
 * Checks a user's authentication and bound accounts with a GET that carries the device id, user id
 * and token. decode turns the JSON into AccountBindings: the security email, every bound account
 * id, the bound login types with their nicknames, and a JSON map of id lists. onSuccess passes the
 * result to applyUserInfo, which rebuilds the stored LoginInfo with the new bindings and saves it.
 * That update happens only when a stored account exists and its uid matches the requested user id.
 */
package com.elravo.game.api;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SessionState;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>The request to check the user authentication</p>
 */
public final class UserInfoRequest extends CallbackQuest {
    String token;
    FlowScene session;
    String userId;

    /**
     * 创建请求UserInfo的Request
     *
     * @param userId  userId
     * @param token   token
     * @param session session
     */
    public UserInfoRequest(final String userId, final String token, final FlowScene session) {
        super("/api/games/user/info");
        this.userId = userId;
        this.token = token;
        this.session = session;
    }

    /**
     * A null or missing security_email gives an empty primaryName, and each key of bound_accounts
     * is read as a numeric login type code.
     */
    private static AccountBindings parseUserInfo(final UrlResponse response) {
        final String raw = new String(response.content);
        try {
            final JSONObject data = new JSONObject(raw);
            final JSONObject info = data.optJSONObject("user");
            JSONObject bounds = null;
            if (info != null) {
                bounds = info.optJSONObject("bound_accounts");
            }
            // ids gathers entries across all keys, so primaryId ends up as the JSON of every id
            // list seen, e.g. {"1":["a"],"2":["b"]}; without bound_accounts, primaryId is never
            // set here.
            final JSONObject ids = new JSONObject();
            final AccountBindings result = new AccountBindings();
            if (info != null && !info.isNull("security_email")) {
                result.primaryName = info.optString("security_email", "");
            } else {
                result.primaryName = "";
            }

            if (bounds != null) {
                final Iterator<String> keys = bounds.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();

                    JSONObject boundInfo = bounds.optJSONObject(key);
                    // A key whose value is not an object still records its type, with a null
                    // nickname and no ids.
                    final String nickname = boundInfo != null ? boundInfo
                            .optString("nickname")
                            : null;
                    final JSONArray idList = boundInfo != null ? boundInfo.optJSONArray("ids")
                            : null;
                    if (idList != null) {
                        ids.put(key, idList);
                        for (int i = 0; i < idList.length(); ++i) {
                            result.boundAccountIds.add(idList.getString(i));
                        }
                    }

                    // A non-numeric key makes Integer.valueOf throw, and the catch below turns
                    // that into an ApiCallException.
                    final LoginType type = LoginType.fromCode(Integer.valueOf(key));
                    final String idsJson = ids.toString();
                    AccountBindings.BoundAccount accountName = new AccountBindings.BoundAccount(nickname);
                    result.bindingsByType.put(type, accountName);
                    result.boundTypes.add(type);
                    result.primaryId = idsJson;
                }

            }

            return result;
        } catch (final Exception e) {
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    protected final AccountBindings decode(final UrlResponse response) {
        return parseUserInfo(response);
    }

    protected final void applyUserInfo(final AccountBindings result) {
        LoginInfo user = StoreManager.getInstance().loadAccount();
        // Without a stored account this is error 10001, except in a quick login scene, where it
        // returns silently and nothing is saved.
        if (user == null) {
            if (!FlowScene.isQuickLogin(session)) {
                throw new ApiCallException(new ApiError(10001, null));
            }
            return;
        }
        if (!user.uid.equals(this.userId)) {
            return;
        }
        // If the current login type is not bound, boundTypes is rebuilt in channelOrder order from
        // the types that are bound, e.g. order [A, B, C] with only C bound gives [C]; if none
        // match, it becomes [UNKNOWN].
        if (result.boundTypes.isEmpty() || !result.boundTypes.contains(user.loginType)) {
            // loginType not in bind list
            final ArrayList<LoginType> boundList = new ArrayList<LoginType>();
            final SessionState runtimeConfig = SdkContext.getRuntimeConfig();
            List<LoginType> channelOrder = runtimeConfig.gameConfig == null ? new ArrayList<LoginType>() :
                    runtimeConfig.gameConfig.channelOrder;
            for (LoginType loginType : channelOrder) {
                if (result.isBound(loginType)) {
                    boundList.add(loginType);
                }
            }
            if (boundList.isEmpty()) {
                // all supported channel unbound
                boundList.add(LoginType.UNKNOWN);
            }
            result.boundTypes = boundList;
        }
        final String account = user.account;
        final boolean loggedOut = user.hasLoggedOut;
        // The builder keeps the stored credentials and login type and takes the new primaryId,
        // boundTypes and security email; age status, minor status and the previous record are set
        // on the builder, and the logout flag is set on the built object.
        final LoginInfo.LoginInfoBuilder builder = new LoginInfo.LoginInfoBuilder(user.uid, user.token,
                user.sessionKey, account, user.loginType, result.primaryId, result.boundTypes,
                user.quickLoginEnabled).setSecurityEmail(result.primaryName);
        builder.ageStatus = user.ageStatus;
        builder.minorStatus = user.minorStatus;
        builder.previous = user;
        user = builder.build();
        user.hasLoggedOut = loggedOut;
        // The nickname comes from the bindings for the user's current login type.
        user.nickname = result.getAccountId(user.loginType);
        StoreManager.getInstance().saveAccount(user);
    }

    @Override
    protected final void onSuccess(final Object model) {
        applyUserInfo((AccountBindings) model);
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        return null;
    }

    @Override
    public final ArrayList<KeyValuePair> createQueries() {
        final ArrayList<KeyValuePair> data = super.createQueries();
        data.add(new KeyValuePair("device_id", device.userId));
        data.add(new KeyValuePair("user_id", this.userId));
        data.add(new KeyValuePair("token", this.token));
        return data;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.GET;
    }
}
