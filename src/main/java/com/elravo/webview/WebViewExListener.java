/*
 * Extends the script callbacks with page start, finish, error, title and URL-loading events.
 * registered in WebViewEx forwards both kinds of events to one implementation of this interface.
 */
package com.elravo.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewExListener extends InjectedJsInterface {
    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onReceivedError(WebView view, int zErrorCode, String zDes, String zUrl);

    void onReceivedTitle(WebView view, String title);

    boolean shouldOverrideUrlLoading(WebView view, String url);


    /**
     * 以下内容来自InjectedJsInterface
     */
    @Override
    void onVerify(String message);

}
