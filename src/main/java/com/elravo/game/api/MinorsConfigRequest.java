/*
 * Fetches the minors configuration with a GET and returns the response body unchanged as a string.
 * It sends no body data and adds the device id to the inherited queries.
 */
package com.elravo.game.api;

import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlResponse;

import java.util.ArrayList;

/**
 * Requests the minors configuration as raw text.
 */
public final class MinorsConfigRequest extends CallbackQuest {

    public MinorsConfigRequest() {
        super("/api/minors/configs");
    }

    @Override
    protected final String decode(final UrlResponse response) {
        // The body bytes are decoded with the platform default charset, and no parsing is done.
        return new String(response.content);
    }

    @Override
    public final ArrayList<KeyValuePair> createData() {
        return null;
    }

    @Override
    public final ArrayList<KeyValuePair> createQueries() {
        final ArrayList<KeyValuePair> result = super.createQueries();
        // device.userId is added as it is, even if empty.
        result.add(new KeyValuePair("device_id", device.userId));
        return result;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.GET;
    }
}
