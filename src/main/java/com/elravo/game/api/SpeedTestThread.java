/*
 * Chooses an API host from a server list by timing echo requests, then stores that choice with an
 * expiry and a version and writes it to the settings host. A single domain is taken without
 * testing if it has an http or https scheme. When there are several domains, each one with a
 * scheme is timed over three tries and the averages are compared. A failed try counts as TIMEOUT.
 * The chosen host is saved as JSON in the store's authCache, and an empty choice clears the auth
 * cache and falls back to the default host.
 */
package com.elravo.game.api;

import android.text.TextUtils;

import com.elravo.core.network.FetchUrl;
import com.elravo.core.network.UrlException;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlRequest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.AccountRecord;
import com.elravo.game.flows.bean.CommonParams;
import com.elravo.game.store.HostPreference;
import com.elravo.game.store.StoreManager;
import com.elravo.game.widgets.AlerterLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class SpeedTestThread extends Thread {
    private final static String TEST_URL_PATH = "/test/echo";
    private final static int TRY_COUNT = 3;
    /**
     * TIMEOUT is not applied to the request itself; it is the penalty counted for a failed try and
     * the starting value when comparing hosts.
     */
    private final long TIMEOUT = 5000L;

    private final String path;
    private final GameConfig.ServerListConfig hostConfig;

    public SpeedTestThread(final String path, final GameConfig.ServerListConfig config) {
        super();
        this.path = path;
        this.hostConfig = config;
    }

    private long testSpeed(final String host) throws UrlException, UnsupportedEncodingException {
        long totalSpeed = 0L;

        // Each try appends the current millisecond time directly after "speed", so every test URL
        // differs, for example host + "/test/echo/" + path + "/speed" followed by the digits of
        // the time.
        final String url = host + TEST_URL_PATH + "/" + path + "/speed";
        for (int index = 0; index < TRY_COUNT; index++) {
            final String testUrl = url + System.currentTimeMillis();
            long currentSpeed = 0L;

            final long startTime = System.currentTimeMillis();

            final HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-loginType", "application/json");

            try {
                FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, testUrl,
                        headers, (ArrayList) null, (ArrayList) null));
                final long endTime = System.currentTimeMillis();
                currentSpeed = endTime - startTime;
            } catch (final RuntimeException e) {
                currentSpeed = TIMEOUT;
            }

            totalSpeed += currentSpeed;
        }

        // Integer average of the tries, e.g. 100, 200 and a failed try give (100 + 200 + 5000) / 3
        // = 1766.
        return totalSpeed / TRY_COUNT;
    }

    @Override
    public final void run() {
        AlerterLog.debug("========TestSpeed=========");

        String bestHost = null;
        if (!hostConfig.domains.isEmpty()) {
            if (hostConfig.domains.size() == 1) {
                bestHost = hostConfig.domains.get(0);
                // A single domain without a scheme is replaced by the default host, and no speed
                // test runs.
                if (!bestHost.contains("https://") && !bestHost.contains("http://")) {
                    bestHost = SdkContext.getSettings().defaultHost;
                }
            } else {
                // Starting at TIMEOUT means a host whose average is above TIMEOUT is never chosen;
                // with "<=", a later host wins a tie, and if no domain has a scheme bestHost stays
                // null.
                long bestSpeed = TIMEOUT;
                for (String host : hostConfig.domains) {
                    if (host.contains("https://") || host.contains("http://")) {
                        long testSpeed = TIMEOUT;
                        try {
                            testSpeed = testSpeed(host);
                        } catch (final UrlException | UnsupportedEncodingException e) {
                            AlerterLog.logException(e);
                        }

                        if (testSpeed <= bestSpeed) {
                            bestSpeed = testSpeed;
                            // A host whose average equals TIMEOUT falls back to the current
                            // host instead.
                            if (bestSpeed == TIMEOUT) {
                                bestHost = SdkContext.getSettings().host;
                            } else {
                                bestHost = host;
                            }
                        }
                    }
                }
            }

        } else {
            bestHost = SdkContext.getSettings().defaultHost;
        }

        if (!TextUtils.isEmpty(bestHost)) {
            //储存信息
            final AccountRecord record = new AccountRecord();
            // Expiry is the current time plus expire seconds in milliseconds, e.g. an expire of
            // 3600 adds 3,600,000 ms.
            record.timestamp = System.currentTimeMillis() + hostConfig.expire * 1000L;
            record.sdkToken = hostConfig.version;
            record.userId = bestHost;
            record.account = SdkContext.getSettings().defaultHost;

            final StoreManager store = StoreManager.getInstance();
            store.ensureStore(3);
            final HostPreference preference = store.authCache;
            preference.cachedHost = record;
            final String key = preference.storageKey;
            // Keys "0" to "3" hold the host, expiry, version and default host. CommonParams.append
            // runs before the map is serialized.
            final HashMap values = new HashMap();
            values.put("0", record.userId);
            values.put("1", "" + record.timestamp);
            values.put("2", record.sdkToken);
            values.put("3", record.account);
            CommonParams.append(values);
            preference.save(key, new JSONObject(values).toString());
        } else {
            // With no usable host, stored auth data is cleared and the default host is used, and
            // nothing new is saved.
            StoreManager.getInstance().clearAuth();
            bestHost = SdkContext.getSettings().defaultHost;
        }

        // This runs on every path, so host is always overwritten once run finishes.
        SdkContext.getSettings().host = bestHost;

        AlerterLog.debug("TestSpeed:\nbest Host:" + bestHost);
    }
}
