/*
 * Fetches the realname guide with a GET and turns the JSON into a RealnameGuideInfo. When the
 * reply carries a country_codes array, parsing also stores the array text and its hash in the
 * saved PolicyInfo. Each later request reads that hash back and sends it as country_codes_hash.
 */
package com.elravo.game.api.realname;

import android.text.TextUtils;

import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;
import com.elravo.game.api.CallbackQuest;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.PolicyInfo;
import com.elravo.game.store.StoreManager;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RealnameGuideRequest extends CallbackQuest {
    public RealnameGuideRequest() {
        super("/realname/api/realname/guide");
    }

    private static RealnameGuideInfo parseGuide(UrlResponse urlResponse) {
        try {
            JSONObject jsonObject = new JSONObject(new String(urlResponse.content));
            RealnameGuideInfo realnameGuideInfo = new RealnameGuideInfo();
            // optString gives empty strings for missing text fields, while countryCodes and its
            // hash stay null unless the array is present.
            JSONArray optJSONArray = jsonObject.optJSONArray("country_codes");
            realnameGuideInfo.rulesDetail = jsonObject.optString("rules_detail");
            realnameGuideInfo.ownershipConfirm = jsonObject.optString("ownership_confirm");
            realnameGuideInfo.guideText = jsonObject.optString("guide_text");
            if (optJSONArray != null) {
                realnameGuideInfo.countryCodes = optJSONArray.toString();
                realnameGuideInfo.countryCodesHash = jsonObject.optString("country_codes_hash");
                // cache the country codes and their hash
                PolicyInfo loadConfig = StoreManager.getInstance().loadConfig();
                // The hash goes into link and the array text into content. createQueries
                // reads link back.
                loadConfig.link = realnameGuideInfo.countryCodesHash;
                loadConfig.content = realnameGuideInfo.countryCodes;
                // The saved config is overwritten only when the array came back; otherwise the
                // earlier hash remains and is still sent.
                StoreManager.getInstance().saveConfig(loadConfig);
            }
            return realnameGuideInfo;
        } catch (JSONException e) {
            // Unlike the other requests here, a JSON error is logged and decode returns null
            // instead of throwing.
            AlerterLog.logException(e);
            return null;
        }
    }

    @Override
    public final Object decode(UrlResponse urlResponse) {
        return parseGuide(urlResponse);
    }

    @Override
    public final ArrayList<KeyValuePair> createQueries() {
        ArrayList<KeyValuePair> createQueries = super.createQueries();
        // Assumes a stored account, since its uid and token are read directly.
        LoginInfo loadAccount = StoreManager.getInstance().loadAccount();
        createQueries.add(new KeyValuePair("device_id", device.userId));
        createQueries.add(new KeyValuePair("user_id", loadAccount.uid));
        createQueries.add(new KeyValuePair("token", loadAccount.token));
        PolicyInfo loadConfig = StoreManager.getInstance().loadConfig();
        // The hash is sent only when a config exists and its link is non-empty, so the first
        // request goes without it.
        if (!(loadConfig == null || TextUtils.isEmpty(loadConfig.link))) {
            createQueries.add(new KeyValuePair("country_codes_hash", loadConfig.link));
        }
        return createQueries;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.GET;
    }
}
