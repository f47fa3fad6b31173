// Stand-in for the QQ connect SDK's UiError (the QQ connect SDK is not served here): a failed QQ
// login.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
