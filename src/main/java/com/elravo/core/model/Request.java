/*
 * Base for one blocking HTTP call. fetch asks the subclass hooks for the method, URL, headers,
 * queries and form data, sends them through FetchUrl, and passes the raw body to parseResponse.
 * The defaults are GET with empty headers and parameters. It blocks the calling thread until an
 * answer arrives or a timeout occurs.
 */
package com.elravo.core.model;

import com.elravo.core.network.FetchUrl;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.network.UrlException;
import com.elravo.core.network.UrlMethod;
import com.elravo.core.network.UrlRequest;
import com.elravo.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A synchronous HTTP request: subclasses give the URL, parameters and parsing.
 */
public abstract class Request<T> {

    public abstract String getUrl();

    public abstract T parseResponse(UrlResponse response);

    public UrlMethod getMethod() {
        return UrlMethod.GET;
    }

    public HashMap<String, String> createHeaders() {
        return new HashMap<String, String>();
    }

    public ArrayList<KeyValuePair> createQueries() {
        return new ArrayList<KeyValuePair>();
    }

    public ArrayList<KeyValuePair> createData() {
        return new ArrayList<KeyValuePair>();
    }

    public void prepareFetch() {
    }

    public boolean isJSON() {
        return false;
    }

    protected ApiError getNetWorkError() {
        return new ApiError(10004, "Network error");
    }

    /**
     * Runs prepareFetch, sends the request and parses the answer on the calling thread. A
     * transport failure throws ApiCallException with getNetWorkError().
     */
    public T fetch() {
        // Runs before any hook is read, so it can set state that getUrl or the create methods use.
        prepareFetch();
        UrlResponse response;
        try {
            response = FetchUrl.fetchUrl(new UrlRequest(getMethod(), getUrl(), createHeaders(),
                    createQueries(), createData()));
        } catch (UrlException e) {
            // The UrlException cause is dropped; only the network ApiError is passed on.
            throw new ApiCallException(getNetWorkError());
        }
        // Any exception thrown by parseResponse passes out unchanged.
        return parseResponse(response);
    }
}
