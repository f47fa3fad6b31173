// Stand-in for the QQ connect SDK's IUiListener (the QQ connect SDK is not served here): receives a
// QQ login's outcome.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
