/*
 * A process-wide singleton that shows one URL at a time in a full-screen dialog holding a WebView
 * with JavaScript turned on. It forwards the activity's pause, resume and configuration changes to
 * that view. Opening a page closes the previous dialog first. The dismiss listener always destroys
 * its own view, but clears the fields and calls the listener only for the current dialog.
 */
package com.elravo.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The SDK's one web view (ntOpenWebView): a full-screen dialog, closed by back or closeWebView. */
public class WebViewProxy {
    private static final WebViewProxy instance = new WebViewProxy();
    private Dialog dialog;
    private WebView webView;
    private OnWebViewListener listener;

    public static WebViewProxy getInstance() {
        return instance;
    }

    public void setWebViewListener(OnWebViewListener l) {
        listener = l;
    }

    public void openWebView(Context ctx, String url) {
        // A non-Activity context or a null URL shows nothing and leaves any open page as it is.
        if (!(ctx instanceof Activity) || url == null) {
            return;
        }
        closeWebView();
        Activity activity = (Activity) ctx;
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        // These final copies let the dismiss listener tell its own dialog apart from a newer one.
        // When a page replaces another, the old dialog's dismiss callback can run after dialog
        // already points to the new one. The check then only destroys the old view and leaves the
        // new state and the listener alone.
        final Dialog shownDialog = dialog;
        final WebView shownView = webView;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                shownView.destroy();
                if (dialog != shownDialog) {
                    return;
                }
                webView = null;
                dialog = null;
                if (listener != null) {
                    listener.onWebViewClosed();
                }
            }
        });
        dialog.show();
    }

    public void closeWebView() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void onPause() {
        // Pause, resume and configuration changes do nothing while no page is open.
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onConfigChange(Configuration newConfig) {
        if (webView != null) {
            webView.requestLayout();
        }
    }
}
