/*
 * Declares the native callbacks that InjectedBridgeApi forwards page messages to. No bridge method
 * of InjectedBridgeApi calls onProgress.
 */
package com.elravo.webview;

/**
 * webview可以由js调用的接口,实现类可以是空实现,去除不需要的方法(Native与js通信需要有交互对象)
 */
public interface InjectedJsInterface {

    void alert(String s);

    void closeWindow();

    void getSDKToken();

    void onError(int code, String desc);

    void onProgress(int percent);

    void onReady();

    void onRealnameVerify(int code);

    void onUserLogin(String s);

    void onVerify(String s);

    void saveMigrateCode(String s);

    void saveToClipboard(String s);

    void screenShot();

    void toast(String s);

}
