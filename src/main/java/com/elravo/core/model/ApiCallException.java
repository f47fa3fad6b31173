/*
 * Unchecked carrier for an ApiError, so the error can leave fetch and parsing without throws
 * clauses.
 */
package com.elravo.core.model;

/**
 * Carries an ApiError out of Request.fetch() and parseResponse.
 */
public class ApiCallException extends RuntimeException {
    public final int errorCode;
    private final ApiError error;

    public ApiCallException(ApiError error) {
        super(error != null ? error.getReason() : null);
        this.error = error;
        // A null error gives a null message and errorCode 0. errorCode is copied once, so a later
        // setCode on the error does not change it.
        this.errorCode = error != null ? error.getCode() : 0;
    }

    public ApiError getError() {
        return error;
    }
}
