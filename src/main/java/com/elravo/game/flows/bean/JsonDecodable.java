/*
 * Lets each record class expose a static Parser that builds an instance from a JSON string.
 */
package com.elravo.game.flows.bean;

import org.json.JSONException;

public interface JsonDecodable {
    interface Parser<T> {
        T parse(String str) throws JSONException;
    }
}
