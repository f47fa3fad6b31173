// Stand-in for Twitter Kit's OAuthSigning (Twitter Kit is not served here): signs an OAuth Echo
// request for verify_credentials with HMAC-SHA1 (OAuth 1.0a, RFC 5849) from the app's consumer
// key/secret and the user's token/secret, so the game server can check the login with Twitter.
package com.twitter.sdk.android.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigning {
    static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS_URL);
        headers.put("X-Verify-Credentials-Authorization", getAuthorizationHeader("GET", VERIFY_CREDENTIALS_URL));
        return headers;
    }

    /**
     * Only the oauth_ parameters go into the signature base string, unlike Twitter Kit, which also
     * folds in any query parameters of the URL and any form body parameters. This stub builds the
     * base string only for the fixed verify_credentials URL, which carries no query.
     */
    String getAuthorizationHeader(String method, String url) {
        byte[] nonceBytes = new byte[16];
        new SecureRandom().nextBytes(nonceBytes);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("oauth_consumer_key", authConfig.getConsumerKey());
        params.put("oauth_nonce", Base64.encodeToString(nonceBytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING));
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("oauth_token", authToken.token);
        params.put("oauth_version", "1.0");

        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        String base = method + "&" + encode(url) + "&" + encode(normalized.toString());
        String key = encode(authConfig.getConsumerSecret()) + "&" + encode(authToken.secret);
        params.put("oauth_signature", sign(key, base));

        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (header.length() > 6) {
                header.append(", ");
            }
            header.append(encode(entry.getKey())).append("=\"").append(encode(entry.getValue())).append('"');
        }
        return header.toString();
    }

    private static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new TwitterException("Failed to sign: " + e.getMessage());
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new TwitterException(e.getMessage());
        }
    }
}
