/*
 * Performs one blocking HTTP exchange. It builds the final URL from the queries (and from the data
 * of a GET), opens a connection with fixed timeouts, writes a form body for a POST, and reads back
 * the whole body. Any IOException, from a malformed URL to a timeout, leaves as UrlException, and
 * the connection is disconnected in every case.
 */
package com.elravo.core.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Sends a UrlRequest over HttpURLConnection.
 */
public class FetchUrl {
    /**
     * Timeouts are in ms: 10 s to connect and 15 s between reads. SocketTimeoutException is an
     * IOException, so either timeout becomes UrlException.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Queries go in the URL. A POST sends data as a form body; a GET has no body, so its data is
     * added to the URL as well. The body of any answer is returned, error statuses included, as
     * the server reports its errors in the JSON it sends.
     */
    public static UrlResponse fetchUrl(UrlRequest request) throws UrlException {
        boolean post = request.method == UrlMethod.POST;
        ArrayList<KeyValuePair> inUrl = new ArrayList<KeyValuePair>();
        if (request.queries != null) {
            inUrl.addAll(request.queries);
        }
        // GET data is added to the URL after the queries, keeping their order.
        if (!post && request.data != null) {
            inUrl.addAll(request.data);
        }
        String url = request.url;
        String qs = Utils.encodeQs(inUrl);
        if (qs.length() > 0) {
            // Adds ? or & as the URL needs: p?a=1 becomes p?a=1&b=2 when encodeQs yields b=2. An
            // empty string leaves the URL unchanged.
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + qs;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(request.method.name());
            if (request.headers != null) {
                for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (post) {
                byte[] body = Utils.encodeQs(request.data).getBytes("UTF-8");
                // A Content-Type set in the headers, such as a JSON type, is kept.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                }
                connection.setDoOutput(true);
                // Fixed-length mode sends the body without buffering it and sets Content-Length.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    // Closing the stream ends the body before the response is read.
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // getErrorStream can return null for an error with no body, and readAll then returns
            // an empty array.
            InputStream in = status >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
            return new UrlResponse(readAll(in));
        } catch (IOException e) {
            throw new UrlException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 4096-byte chunks until read returns -1.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // The input stream is closed even when reading fails.
            in.close();
        }
    }
}
