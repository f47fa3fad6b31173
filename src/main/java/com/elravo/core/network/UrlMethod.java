/*
 * HTTP verbs; FetchUrl sends name() as the request method.
 */
package com.elravo.core.network;

public enum UrlMethod {
    GET,
    POST
}
