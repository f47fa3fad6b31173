/*
 * A WebView that withholds script bridges below API 17 and, through registered, applies fixed
 * settings and routes page and script events to one WebViewExListener. registered builds a
 * WebViewChromeClient around an InjectedJsInterface whose every method forwards to the listener.
 * It also installs a WebViewClient that forwards page start, page finish, errors and URL-loading
 * decisions. Each constructor removes the legacy search-box bridge right after the view is
 * created.
 */
package com.elravo.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;

public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
        removeLegacyBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeLegacyBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        removeLegacyBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        removeLegacyBridge();
    }

    private void removeLegacyBridge() {
        // Below API 17 the framework adds a searchBoxJavaBridge_ object by itself; removing it
        // leaves pages no script access to that object.
        if (Build.VERSION.SDK_INT < 17) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        //要求4.2以上才支持
        if (Build.VERSION.SDK_INT >= 17) {
            super.addJavascriptInterface(object, name);
        }
    }

    /**
     * Set only when registered runs with a non-null listener; otherwise it stays null.
     */
    private WebViewChromeClient chromeClient;

    public void registered(Activity activity,
                           AssetManager assetManager,
                           Config jsConfig,
                           ArrayList<String> who,
                           WebViewExListener listener) {

        // A folder named after the runtime class's package, for example
        // <cache>/com.elravo.webview. mkdir creates only that one level.
        File dir = new File(activity.getApplicationContext().getCacheDir(), this.getClass().getPackage().getName());
        if (!dir.exists()) {
            dir.mkdir();
        }
        WebViewLog.debug("QA", "sdkCacheDir:" + dir.toString());
        // 16 * 1024 * 1024 = 16,777,216 bytes.
        getSettings().setAppCacheMaxSize(16 * 1024 * 1024);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        if (android.os.Build.VERSION.SDK_INT > 15) {
            // Stops file URLs from reading content of other origins. The call is guarded because
            // this setting exists only from API 16.
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

        // Without a listener the settings still apply, but the framework's default chrome and page
        // clients stay in place.
        if (listener == null) {
            return;
        }
        // The anonymous subclass adds title forwarding on top of the script callbacks, which go
        // through the InjectedJsInterface passed in.
        chromeClient = new WebViewChromeClient(
                activity, assetManager, jsConfig, who, new InjectedJsInterface() {
            @Override
            public final void alert(String s) {
                listener.alert(s);
            }

            @Override
            public final void closeWindow() {
                listener.closeWindow();
            }

            @Override
            public final void getSDKToken() {
                listener.getSDKToken();
            }

            @Override
            public final void onError(int code, String desc) {
                listener.onError(code, desc);
            }

            @Override
            public final void onProgress(int percent) {
                listener.onProgress(percent);
            }

            @Override
            public final void onReady() {
                listener.onReady();
            }

            @Override
            public final void onRealnameVerify(int code) {
                listener.onRealnameVerify(code);
            }

            @Override
            public final void onUserLogin(String s) {
                listener.onUserLogin(s);
            }

            @Override
            public final void onVerify(String s) {
                listener.onVerify(s);
            }

            @Override
            public final void saveMigrateCode(String s) {
                listener.saveMigrateCode(s);
            }

            @Override
            public final void saveToClipboard(String s) {
                listener.saveToClipboard(s);
            }

            @Override
            public final void screenShot() {
                listener.screenShot();
            }

            @Override
            public final void toast(String s) {
                listener.toast(s);
            }
        }) {
            @Override
            public final void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(view, title);
            }
        };
        setWebChromeClient(chromeClient);
        setWebViewClient(new WebViewClient() {
            @Override
            public final void onFormResubmission(
                    final WebView view,
                    final Message dontResend,
                    final Message resend
            ) {
                // Always resends the form data when a page is reloaded after a POST, without
                // asking the user.
                resend.sendToTarget();
            }

            @Override
            public final void onPageFinished(
                    WebView view, String url
            ) {
                super.onPageFinished(view, url);
                listener.onPageFinished(view, url);
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                listener.onPageStarted(view, url, favicon);

            }

            @Override
            public final void onReceivedError(WebView view, int zErrorCode, String zDes, String zUrl) {
                super.onReceivedError(view, zErrorCode, zDes, zUrl);
                listener.onReceivedError(view, zErrorCode, zDes, zUrl);
            }

            @Override
            public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Fallbacks used if reading the request or error throws: code -1, an empty
                // description and a null URL. The newer error shape is flattened, so the listener
                // handles a single signature.
                String zDes = "";
                String zUrl = null;
                int zErrorCode = -1;
                try {
                    zUrl = request.getUrl().toString();
                    zErrorCode = error.getErrorCode();
                    zDes = String.valueOf(error.getDescription());
                } catch (Exception ex) {
                    WebViewLog.logError(ex);
                }
                listener.onReceivedError(view, zErrorCode, zDes, zUrl);
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true from the listener makes this return false, so the WebView loads the URL
                // itself. Otherwise the default WebViewClient answer is returned.
                if (listener.shouldOverrideUrlLoading(view, url)) {
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

}
