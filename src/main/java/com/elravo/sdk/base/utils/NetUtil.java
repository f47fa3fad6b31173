/*
 * Performs blocking HTTP requests through request, which every other method here wraps. request
 * returns the UTF-8 body of a 2xx answer and null for everything else. doGetOnce is one GET, doGet
 * retries it, and wget runs one on a new thread and calls back. formEncode builds the form bodies
 * HTTPQueue sends.
 */
package com.elravo.sdk.base.utils;

import com.elravo.sdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Plain HTTP calls over HttpURLConnection. */
public class NetUtil {
    /**
     * Applied separately to connecting and to reading, so one attempt can take about 30 seconds
     * before failing.
     */
    private static final int TIMEOUT_MS = 15000;

    /** Fetches url on a new thread and hands the body (null on failure) to callback. */
    public static void wget(final String url, final WgetDoneCallback callback) {
        // A new thread for every call; the callback runs on that background thread, not the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = doGetOnce(url);
                if (callback != null) {
                    callback.ProcessResult(result);
                }
            }
        }).start();
    }

    /** One GET; the body of a 2xx answer, else null. */
    public static String doGetOnce(String url) {
        return request("GET", url, null, null, null);
    }

    /** A GET tried up to three times. */
    public static String doGet(String url) {
        // Up to three immediate attempts with no pause. The first non-null body wins, so a 2xx
        // with an empty body ("") counts as success.
        for (int i = 0; i < 3; i++) {
            String result = doGetOnce(url);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Joins entries in the map's own iteration order. A null value becomes an empty value, so
     * {a:"x y", b:null} gives "a=x+y&b=". A null map gives "".
     */
    static String formEncode(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object v = e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this wraps an exception that is not expected to occur.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    static String request(String method, String url, String body, String contentType, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // A null method is sent as GET.
            conn.setRequestMethod(method == null ? "GET" : method);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // A body goes out only for non-GET methods; a body on a GET request is not sent.
            if (body != null && !"GET".equals(method)) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    // The charset is appended, so JSON is sent as "application/json;
                    // charset=UTF-8".
                    conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                }
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            int code = conn.getResponseCode();
            // Every non-2xx status is reported as null, just like a network error.
            if (code < 200 || code >= 300) {
                UniSdkUtils.w("UniSDK Base", method + " " + url + " -> HTTP " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies 4096 bytes at a time until the stream ends.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            UniSdkUtils.w("UniSDK Base", method + " " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, success, HTTP error or exception, so no connection is left open.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
