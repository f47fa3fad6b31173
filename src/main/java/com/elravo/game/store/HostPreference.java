/*
 * Reads an AccountRecord stored as JSON under a caller-supplied key in a sorted preference group
 * named host. getHost returns cachedHost when it is set. Otherwise it parses storage and returns
 * null on any failure, without storing the parsed record in cachedHost.
 */
package com.elravo.game.store;

import android.content.Context;

import com.elravo.core.storage.SortedSharedPreference;
import com.elravo.game.flows.bean.AccountRecord;

import org.json.JSONObject;

public final class HostPreference extends SortedSharedPreference {

    public final String storageKey;
    public AccountRecord cachedHost;

    public HostPreference(Context context, String storageKey) {
        super(context, "host");
        this.storageKey = storageKey;
    }

    public synchronized AccountRecord getHost() {
        if (cachedHost != null) {
            return cachedHost;
        }
        try {
            String jsonString = get(storageKey);
            JSONObject json = new JSONObject(jsonString);
            return new AccountRecord(json);
        } catch (Exception ignore) {
            return null;
        }
    }
}
