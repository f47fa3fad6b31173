/*
 * Persists a PolicyInfo as JSON under the game id in a preference group named config, keeping the
 * last saved or loaded value in memory. getConfig serves the in-memory value first and falls back
 * to parsing storage. saveConfig updates memory before writing. Its UDID is the MD5 hex of a
 * constant string.
 */
package com.elravo.game.store;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.core.security.SecurityUtils;
import com.elravo.core.storage.DefaultPreference;
import com.elravo.game.GameUtils;
import com.elravo.game.flows.bean.PolicyInfo;

import java.util.HashMap;

import org.json.JSONObject;

public final class GameConfigPreference extends DefaultPreference {

    private PolicyInfo cachedConfig;

    public GameConfigPreference(Context context, String gameId) {
        super(context, gameId, "config");
    }

    @Override
    public final String getUDID(Context context) {
        return SecurityUtils.hexlify(SecurityUtils.md5("config3247353318869876256".getBytes()));
    }

    public synchronized PolicyInfo getConfig() {
        if (cachedConfig != null) {
            return cachedConfig;
        }
        try {
            // A successful parse is cached. On any failure a fresh default PolicyInfo is returned
            // without caching, so the next call reads storage again.
            cachedConfig = new PolicyInfo(new JSONObject(get(gameId)));
        } catch (Exception ignore) {
            return new PolicyInfo();
        }
        return cachedConfig;
    }

    public void saveConfig(PolicyInfo config) {
        if (config == null) {
            return;
        }
        cachedConfig = config;
        HashMap<String, String> jsonMap = new HashMap<>();
        // Booleans are stored as "true" or "false". The nullable text fields go through
        // nullToEmpty, while title is put as is.
        jsonMap.put("1", config.isEnabled + "");
        jsonMap.put("2", config.isForced + "");
        jsonMap.put("3", config.title);
        jsonMap.put("4", config.isEnabled + "");
        jsonMap.put("5", GameUtils.nullToEmpty(config.content));
        jsonMap.put("6", GameUtils.nullToEmpty(config.link));
        jsonMap.put("7", GameUtils.nullToEmpty(config.linkTitle));
        jsonMap.put("8", GameUtils.nullToEmpty(config.linkUrl));
        save(gameId, new JSONObject(jsonMap).toString());
    }

    public boolean isGameIdEmpty() {
        return TextUtils.isEmpty(gameId);
    }
}
