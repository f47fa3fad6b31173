/*
 * Hosts an in-app web page inside a skinned layout and serves as the listener for the WebViewEx it
 * contains. createView must be called first. It inflates the layout, wires the title-bar buttons
 * and registers this object with the web view, then leaves the root hidden. resetSession clears
 * cookies, shows the root and loads url. Page events update the title, the progress bar and the
 * navigation buttons. Bridge requests are either answered by loading a javascript: URL back into
 * the page or forwarded to the Callback given to setListener. firstPage records the entry page so
 * that back presses stop there and close the view instead.
 */
package com.elravo.game.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.core.model.AlertType;
import com.elravo.core.model.ApiError;
import com.elravo.core.others.ClickableTextViewUtils;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SessionState;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.UserRecord;
import com.elravo.game.store.StoreManager;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.webview.Config;
import com.elravo.webview.WebViewEx;
import com.elravo.webview.WebViewExListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class WebPageView implements WebViewExListener {

    /**
     * Address that resetSession loads. It must be set before that call because it is passed
     * straight to loadUrl.
     */
    public String url;
    /**
     * Account read from StoreManager in createView. getSDKToken sends its token, or an empty
     * string when the account is null or has no token.
     */
    protected LoginInfo userInfo;
    protected View rootView;
    protected WebViewEx webView;
    protected TextView titleView;
    protected ProgressBar progressBar;

    /**
     * Enabled state given to the back button when a back press finds no earlier page and the view
     * closes.
     */
    private final boolean backEnabled;
    /**
     * When false, onPageFinished hides the close button and leaves the back button as it is. When
     * true, both buttons are shown and back is enabled only if the web view has history.
     */
    private boolean showNavButtons = false;

    protected Callback listener;
    /**
     * URL of the first page that finished loading. checkHistoryPage stops going back once the
     * current URL equals it, and the back button clears it before closing so the next load records
     * a fresh one.
     */
    private String firstPage;
    private final Activity activity;
    private ImageView backButton;
    private ImageView refreshButton;
    private ImageView closeButton;

    /**
     * Only stores settings; no view exists until createView is called.
     */
    public WebPageView(Activity activity, boolean backEnabled, boolean showNavButtons) {
        this.activity = activity;
        this.backEnabled = backEnabled;
        this.showNavButtons = showNavButtons;
    }

    /**
     * Outcome of takeScreenshot. It starts as failed with a null path, and every early return
     * hands back that default.
     */
    private static final class ScreenshotResult {
        boolean success;
        String path;
    }

    /**
     * Draws the view into an RGB_565 bitmap of its current size, writes it into DCIM/Camera and
     * asks the media scanner to index the file. It returns the default failed result when the
     * activity is gone or finishing, storage permission is missing, or the folder cannot be
     * created. Any exception while writing also gives a failed result.
     */
    private ScreenshotResult takeScreenshot(WebView view) {

        ScreenshotResult result = new ScreenshotResult();   // 截屏是否成功

        if (activity == null || activity.isFinishing()) {
            return result;
        }

        final boolean writable = GameUtils.hasStoragePermission(activity);
        if (!writable) {
            return result;
        }

        File storageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!storageDirectory.exists() && !storageDirectory.mkdirs()) {
            return result;
        }

        // The bitmap is recycled in the finally block, whether the write succeeded or failed.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        String newPic = null;
        try {
            SdkContext.getInstance();
            // The name is the app name, an underscore, a timestamp and an extension. Slashes and
            // spaces become underscores so the name stays a single file inside the folder; for
            // example, an app called "My Game" yields a name starting with "My_Game_".
            String imgName = SdkContext.getAppInfo().getAppName() + "_" + GameUtils.currentTimestamp() + ".png";// 图片名
            if (imgName == null) {
                newPic = System.currentTimeMillis() + "";
            } else {
                if (imgName.contains("/")) {
                    imgName = imgName.replace("/", "_");
                }
                if (imgName.contains(" ")) {
                    imgName = imgName.replace(" ", "_");

                }
                newPic = imgName;
            }

            File file = new File(storageDirectory, newPic);

            AlerterLog.debug("screenshot:" + file.getName());
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 70 of 100 trades file size against detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);           // 压缩质量
            // The stream is closed before the broadcast, so the file is fully written when the
            // scanner is told about it.
            fos.close();
            String absoluteFilePath = file.getAbsolutePath();           // 文件路径
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absoluteFilePath)));
            result.success = true;
            result.path = absoluteFilePath;
        } catch (Exception e) {
            result.success = false;
            result.path = null;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return result;
    }


    /**
     * Hides the page content while keeping its space in the layout, and shows the progress bar. It
     * runs before login results and errors are handed to the listener.
     */
    private void showLoading() {
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports code 10001 with the localized login-error text as a toast-type ApiError. It is used
     * when the page asks for something but no web view exists to answer.
     */
    private void showLoginError() {
        showLoading();
        if (listener != null) {
            listener.onFailed(10001,
                    new ApiError(10001, activity.getString(R.string.noah_game__user_center_login_error), 10001,
                            AlertType.TOAST, null, null));
        }
    }


    /**
     * Inflates resId through SkinManager and maps every R.id through SkinManager.getId before the
     * lookup. Title, buttons and progress bar are optional and null-checked, but the web view must
     * exist in the layout. The root is returned GONE and only becomes visible in resetSession.
     */
    public View createView(int resId, ViewGroup container) {
        userInfo = StoreManager.getInstance().loadAccount();
        rootView = SkinManager.getInstance().getLayout(activity, resId, container, false);
        progressBar = (ProgressBar) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__loading));

        titleView = (TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_title));
        if (titleView != null) {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setText("");
        }

        backButton = (ImageView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_back));
        if (backButton != null) {
            // A back press first tries to step back in the page history. If that declines, it
            // clears firstPage and closes the whole view.
            backButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    if (!checkHistoryPage()) {
                        backButton.setEnabled(backEnabled);
                        firstPage = null;
                        close();
                    }
                }
            }.setUnShivering());
            // Starts enabled; onPageFinished adjusts it later when the navigation buttons are
            // shown.
            backButton.setEnabled(true);
        }

        refreshButton = (ImageView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_refresh));
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    reload();
                }
            }.setUnShivering());

        }

        closeButton = (ImageView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_close));
        if (closeButton != null) {
            closeButton.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    close();
                }
            }.setUnShivering());
        }

        webView = (WebViewEx) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__webview));
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // Orientation comes from a resource flag and the debug setting from SdkContext. The JS
        // bridge whitelist is null when there is no game config.
        boolean isLandscape = activity.getResources().getBoolean(R.bool.noah_game__orientation_landscape);
        AssetManager assetManager = SkinManager.getInstance().getOrigin().mAssetManager;
        Config config = new Config(isLandscape, "a1.4.0", SdkContext.getInstance().debugEnabled);
        SessionState sessionState = SdkContext.getRuntimeConfig();
        // Passing this as the listener routes all page and bridge events to the methods below.
        webView.registered(activity, assetManager,
                config,
                sessionState.gameConfig == null ? null : sessionState.gameConfig.jsBridgeWhitelist,
                this);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Stays hidden until resetSession makes it visible and starts the load.
        rootView.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Returns this so the call can be chained. The listener may stay null, since every callback
     * checks for it.
     */
    public WebPageView setListener(Callback listener) {
        this.listener = listener;
        return this;
    }

    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void alert(String message) {
        Alerter.Builder.cancelableDialog(activity, message, activity.getString(R.string.noah_game__confirm_sure), null).show();
    }

    /**
     * Only hides the soft keyboard, and only while the view exists and the activity is alive. It
     * neither changes visibility nor notifies the listener.
     */
    public void dismissView() {
        if (rootView != null && activity != null && !activity.isFinishing()) {
            GameUtils.hideKeyboard(activity);
        }
    }

    /**
     * Goes back one page and returns true only when the web view has history and the current URL
     * is known and differs from firstPage. With firstPage A and current page B it goes back toward
     * A. At A, or before any page has finished, it returns false so the caller closes. The
     * keyboard is hidden in every case.
     */
    public boolean checkHistoryPage() {

        GameUtils.hideKeyboard(activity);

        if (webView != null && webView.canGoBack()) {
            String curUrl = webView.getUrl();
            AlerterLog.debug("url:" + curUrl + ", mFirstPage:" + firstPage);
            if (curUrl != null && firstPage != null && !curUrl.equals(firstPage)) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Removes all cookies, including session cookies, before loading url so the page starts
     * without an earlier session. API 21 and up uses the asynchronous calls with null callbacks
     * plus flush. Older versions create CookieSyncManager before using CookieManager. Cookie
     * failures are logged and the load still goes ahead.
     */
    public void resetSession() {
        // The bar is hidden here; onProgress shows it again while progress stays below 80.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().removeSessionCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(activity);
                CookieManager.getInstance().removeAllCookie();
                CookieManager.getInstance().removeSessionCookie();
                CookieSyncManager.createInstance(activity).sync();
            }
        } catch (Exception e) {
            AlerterLog.logException(e);
        }

        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.loadUrl(url);
        }
    }


    @Override
    public void onReady() {
        AlerterLog.debug("onReady");
    }

    @Override
    public void onUserLogin(String userInfo) {
        AlerterLog.debug("onUserLogin:" + userInfo);
        String userID = null;
        UserRecord userRecord = StoreManager.getInstance().loadUserInfo();
        if (userRecord != null) {
            userID = userRecord.userId;
        }
        UserAccountInfo accountInfo = UserAccountInfo.parseUserInfo(userID, userInfo);
        showLoading();
        if (accountInfo == null) {
            if (listener != null) {
                listener.onFailed(10001,
                        new ApiError(10001, activity.getString(R.string.noah_game__user_center_login_error)));
            }
        } else {
            if (listener != null) {
                listener.onLoginSuccess(accountInfo);
            }
        }
    }

    @Override
    public void onVerify(String verifyCode) {
        if (listener != null) {
            listener.onVerified(verifyCode);
        }
    }

    @Override
    public void onRealnameVerify(int age) {
        if (listener != null) {
            listener.onRealnameVerified(age);
        }
    }

    @Override
    public void closeWindow() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void toast(String message) {

        Alerter.Builder.toast(activity, message).show();
    }

    @Override
    public void getSDKToken() {
        String token = "";
        if (userInfo != null && !TextUtils.isEmpty(userInfo.token)) {
            token = userInfo.token;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:NoahCHJSBridge.Common.setSdkToken(\"").append(token).append("\");");
        AlerterLog.debug("getSDKToken");
        if (webView != null) {
            webView.loadUrl(sb.toString());
        } else {
            showLoginError();
        }

    }

    @Override
    public void saveToClipboard(String token) {
        final boolean success = ClickableTextViewUtils.copy(activity, token);
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:NoahCHJSBridge.prototype.setCopyStatus(").append(success).append(");");
        webView.loadUrl(sb.toString());
    }

    @Override
    public void screenShot() {

        ScreenshotResult screenShot = takeScreenshot(webView);
        AlerterLog.debug("screenshot:" + screenShot.success + ",path = "+ screenShot.path);
        if (webView != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:NoahCHJSBridge.prototype.setSavedStatus(").append(screenShot.success).append(", \"");
            sb.append(screenShot.path).append("\");");
            webView.loadUrl(sb.toString());
        } else {
            showLoginError();
        }
    }

    @Override
    public void saveMigrateCode(String migrateCode) {
        SdkContext.getInstance();
        String imgName = SdkContext.getAppInfo().getAppName() + "_" + GameUtils.currentTimestamp() + ".png";// 图片名
        // 是否具有读写权限
        if (!GameUtils.hasStoragePermission(activity)) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:NoahCHJSBridge.prototype.setSavedStatus(").append(false).append(", \"");
            sb.append(imgName).append("\");");
            webView.loadUrl(sb.toString());
            return;
        }
        screenShot();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (listener != null) {
            listener.onFailed(errorCode, new ApiError(errorCode, description));
        }
    }

    @Override
    public void onError(int errorCode, String error) {
        AlerterLog.debug("onError:\ncode:" + errorCode + "\nextraStr:" + error);
        String errorMsg;
        if (TextUtils.isEmpty(error)) {
            errorMsg = activity.getString(R.string.noah_game__user_center_login_error);
        } else {
            errorMsg = error;
        }

        if (errorCode == 100) {
            StoreManager.getInstance().loadLastAccount();
        }
        ApiError ex = new ApiError(errorCode, errorMsg);
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
        if (listener != null) {
            listener.onFailed(errorCode, ex);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        boolean shouldOverride = true;

        SessionState sessionState = SdkContext.getRuntimeConfig();
        List<String> wildcards = sessionState.gameConfig == null ? new ArrayList<>() : sessionState.gameConfig.urlSchemeWhitelist; //已经设置为白名单，并且拦截其他url

        for (String wildcard : wildcards) {
            if (url.startsWith(wildcard)) {
                AlerterLog.debug("jump to " + wildcard);
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }

        return shouldOverride;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (!showNavButtons) {
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        } else {
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setEnabled(view.canGoBack());
            }
        }
        if (TextUtils.isEmpty(firstPage) || firstPage.equals(url)) {
            firstPage = url;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        AlerterLog.debug("onReceivedTitle:" + title);
        if (titleView != null) {
            // Missing titles, and titles starting with http (which also covers https), are shown
            // blank so that a bare URL is not displayed as the title.
            if (title == null || title.startsWith("http")) {
                title = "";
            }
            titleView.setText(title);
        }
    }

    @Override
    public void onProgress(int progress) {
        AlerterLog.debug("onProgress " + progress);
        if (progressBar == null) {
            return;
        }
        if (progress >= 80) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    /**
     * Receives what the page produces: close requests, real-name age, login account, verification
     * code and failures. In onFailed the code always matches the code inside the ApiError passed
     * with it.
     */
    public interface Callback {
        void onClose();

        void onRealnameVerified(int ageLimit);

        void onLoginSuccess(UserAccountInfo info);

        void onVerified(String token);

        void onFailed(int errorCode,ApiError error);

    }

}
