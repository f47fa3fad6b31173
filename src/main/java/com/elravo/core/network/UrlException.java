/*
 * Wraps the IOException from FetchUrl and keeps it as the cause.
 */
package com.elravo.core.network;

/**
 * A request that could not be sent or answered: no connection, a timeout or a broken stream.
 * Unchecked, as SpeedTestThread counts any RuntimeException of an attempt as a timeout.
 */
public class UrlException extends RuntimeException {
    public UrlException(Throwable cause) {
        super(cause);
    }
}
