/*
 * Mutable result holder whose setters return this, as in new Result<String>().success("ok").
 * success leaves errCode and errData as they were, and fail leaves data as it was.
 */
package com.elravo.core.model;

/**
 * The outcome of a background fetch: data on success, else an error code and ApiError.
 */
public class Result<D> {
    public boolean success;
    public D data;
    public int errCode;
    public ApiError errData;

    public Result<D> success(D data) {
        this.success = true;
        this.data = data;
        return this;
    }

    public Result<D> fail(int errCode, ApiError errData) {
        this.success = false;
        this.errCode = errCode;
        this.errData = errData;
        return this;
    }
}
