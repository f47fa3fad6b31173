/*
 * Stamps each record map with the fixed "cv" entry. Map.put replaces any "cv" value the map
 * already held.
 */
package com.elravo.game.flows.bean;

import java.util.Map;

/**
 * The entry every persisted record carries beside its own keys: the SDK version that wrote it,
 * the same "cv" the requests send.
 */
public final class CommonParams {

    public static void append(Map<String, String> map) {
        map.put("cv", "1.4.0");
    }
}
