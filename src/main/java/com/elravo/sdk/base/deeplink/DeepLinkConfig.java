/*
 * Returns a new, empty, mutable map on every call, so a caller can add to it without changing
 * later results.
 */
package com.elravo.sdk.base.deeplink;

import java.util.HashMap;
import java.util.Map;

/**
 * Props a deep link that opened the app carries (they win over the data files). No link has been
 * taken in by this build, so the map is always empty.
 */
public class DeepLinkConfig {
    public static Map<String, String> getProps() {
        return new HashMap<String, String>();
    }
}
