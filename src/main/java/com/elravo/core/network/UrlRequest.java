/*
 * Plain holder whose package-private fields FetchUrl reads directly. Headers and queries may be
 * null and are then skipped. GET data may also be null, as it only joins the URL.
 */
package com.elravo.core.network;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What FetchUrl sends: queries go in the URL, data in the form body of a POST.
 */
public class UrlRequest {
    final UrlMethod method;
    final String url;
    final HashMap<String, String> headers;
    final ArrayList<KeyValuePair> queries;
    final ArrayList<KeyValuePair> data;

    public UrlRequest(UrlMethod method, String url, HashMap<String, String> headers,
                      ArrayList<KeyValuePair> queries, ArrayList<KeyValuePair> data) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.queries = queries;
        this.data = data;
    }
}
