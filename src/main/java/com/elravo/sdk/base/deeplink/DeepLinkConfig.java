package com.elravo.sdk.base.deeplink;

import java.util.HashMap;
import java.util.Map;

/**
 * Props a deep link that opened the app carries (they win over the data files). No link has been
 * taken in by this build, so there are none; the map never holds nulls.
 */
public class DeepLinkConfig {
    private static final Map<String, String> props = new HashMap<String, String>();

    public static synchronized Map<String, String> getProps() {
        return new HashMap<String, String>(props);
    }
}
