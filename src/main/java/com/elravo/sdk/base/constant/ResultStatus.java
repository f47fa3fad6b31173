/*
 * Result states, each carrying a lowercase string in its public value field.
 */
package com.elravo.sdk.base.constant;

public enum ResultStatus {
    Suc("suc"),
    Fail("fail"),
    Cancel("cancel"),
    Checking("checking");

    public String value;

    ResultStatus(String value) {
        this.value = value;
    }
}
