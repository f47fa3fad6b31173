/*
 * Builds a form-style query string with URLEncoder in UTF-8, encoding each name and value on its
 * own and keeping the list's order.
 */
package com.elravo.core.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Utils {

    /**
     * URL-encodes the pairs as name=value joined by '&'. Null or empty gives "", and a null value
     * is sent empty.
     */
    public static String encodeQs(ArrayList<KeyValuePair> pairs) {
        if (pairs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (KeyValuePair pair : pairs) {
                // A '&' goes before every pair but the first, so pairs a=1 and b=null give
                // "a=1&b=".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                sb.append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this catch is not expected to run; the
            // checked exception is wrapped as an unchecked one.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
