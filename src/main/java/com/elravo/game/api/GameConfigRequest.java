/*
 * Fetches the game configuration with a GET to "/api/games/config" and turns the JSON body into a
 * GameConfig through applyConfig. decode parses the body, and onSuccess passes the typed result on
 * to the parent callback. It sends no body data, and it adds a country-codes hash to the inherited
 * queries when a stored policy supplies one.
 */
package com.elravo.game.api;

import android.text.TextUtils;

import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.flows.bean.PolicyInfo;
import com.elravo.game.store.StoreManager;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the game configuration.
 *
 * @see GameConfig
 */
public final class GameConfigRequest extends CallbackQuest {

    public GameConfigRequest() {
        super("/api/games/config");
    }

    /**
     * Decodes the body bytes with the platform default charset; malformed JSON is logged and
     * rethrown as an ApiCallException carrying an empty ApiError.
     */
    private static GameConfig parseConfig(final UrlResponse response) {
        final String raw = new String(response.content);
        try {
            final JSONObject data = new JSONObject(raw);
            final GameConfig config = new GameConfig();
            config.applyConfig(data);
            return config;
        } catch (final JSONException e) {
            AlerterLog.logException(e);
            throw new ApiCallException(new ApiError());
        }
    }

    @Override
    protected final GameConfig decode(final UrlResponse response) {
        return parseConfig(response);
    }

    @Override
    protected final void onSuccess(final Object model) {
        // The cast relies on decode having produced a GameConfig for this request.
        super.onSuccess((GameConfig) model);
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        return new ArrayList<KeyValuePair>();
    }

    @Override
    public final ArrayList<KeyValuePair> createQueries() {
        final ArrayList<KeyValuePair> result = super.createQueries();
        final PolicyInfo policy = StoreManager.getInstance().loadConfig();
        // The hash is sent only when a policy is stored and its link is non-empty; otherwise the
        // inherited queries go out unchanged.
        if(policy != null && !TextUtils.isEmpty(policy.link)) {
            result.add(new KeyValuePair("country_codes_hash", policy.link));
        }
        return result;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.GET;
    }
}
