/*
 * Immutable node outcome that can be built only through the two factories, so a success never
 * carries an error.
 */
package com.elravo.core.flows;

import com.elravo.core.model.ApiError;

/**
 * A node's outcome: data on success, an ApiError on failure.
 */
public class FlowResult {
    private final boolean success;
    private final Object data;
    private final ApiError error;

    private FlowResult(boolean success, Object data, ApiError error) {
        this.success = success;
        this.data = data;
        this.error = error;
    }

    public static FlowResult success(Object data) {
        // success(null) is still a success, so getData may return null.
        return new FlowResult(true, data, null);
    }

    public static FlowResult failure(ApiError error) {
        return new FlowResult(false, null, error);
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public ApiError getError() {
        return error;
    }

    /**
     * Both checks read only the error, so a success always gives false; failure(new
     * ApiError(10005, null)) gives isLogout true.
     */
    public boolean isLogout() {
        return error != null && error.isLogout();
    }

    public boolean isCloseView() {
        return error != null && error.isCloseView();
    }
}
