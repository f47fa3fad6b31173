/*
 * The whole body as bytes, empty when there was no stream to read.
 */
package com.elravo.core.network;

/**
 * The raw body of an HTTP answer.
 */
public class UrlResponse {
    public final byte[] content;

    public UrlResponse(byte[] content) {
        this.content = content;
    }
}
