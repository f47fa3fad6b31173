/*
 * Gates both the prompt message channel and the bridge script injection with the same host check,
 * isAllowed. Every page's prompts and progress events pass through this client, and each one
 * checks the whitelist before touching InjectedBridgeApi or the assets. The only state that
 * changes is injectedUrl, which remembers which URL already got the script so that repeated
 * progress events do not run it again.
 */
package com.elravo.webview;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elravo.core.security.SecurityUtils;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Carries page messages to the native side. A page on a whitelisted host sends
 * prompt('{"method":...,"arg1":...,"arg2":...}'); the message goes to InjectedBridgeApi.dispatch
 * and prompt returns the config JSON. While such a page loads, the bridge script from the assets,
 * when present, is run in it once. Load progress goes to onProgress.
 */
public class WebViewChromeClient extends WebChromeClient {

    /**
     * Page-side bridge script, read from the assets handed in.
     */
    static final String BRIDGE_SCRIPT = "noah_game__webview_bridge.js";

    private final InjectedBridgeApi bridgeApi;

    private final InjectedJsInterface jsInterface;

    private final AssetManager assetManager;

    private final ArrayList<String> whitelist;

    /**
     * The URL that last got the script. It is cleared when a load reports under 25 percent, so a
     * reload of the same URL is injected again.
     */
    private String injectedUrl;

    public WebViewChromeClient(Activity activity, AssetManager assetManager, Config config,
                               ArrayList<String> whitelist, InjectedJsInterface jsInterface) {
        // The bridge API shares the jsInterface that this client also feeds with load progress.
        this.bridgeApi = new InjectedBridgeApi(activity, config, jsInterface);
        this.jsInterface = jsInterface;
        this.assetManager = assetManager;
        this.whitelist = whitelist;
    }

    /**
     * True when the assets hold the bridge script.
     */
    public static boolean isAvailable(AssetManager assets) {
        // Reads the whole script only to test that it exists, then discards the text.
        return readScript(assets) != null;
    }

    private static String readScript(AssetManager assets) {
        if (assets == null) {
            return null;
        }
        // A missing asset makes open throw, and the catch turns that into null, the same answer as
        // having no assets.
        try (InputStream in = assets.open(BRIDGE_SCRIPT)) {
            return new String(SecurityUtils.inputStreamToByteArray(in), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A host is allowed when it is a whitelist domain or one of its subdomains. Without a
     * whitelist no host is.
     */
    final boolean isAllowed(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || whitelist == null) {
            return false;
        }
        for (String domain : whitelist) {
            // Case is ignored on both sides. Example: the entry game.test admits game.test and
            // x.game.test but not mygame.test, because a subdomain must end with a dot plus the
            // domain.
            if (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (!isAllowed(url)) {
            WebViewLog.debug("bridge refused for " + url);
            // A refused URL, including a null one, gets the default WebChromeClient handling and
            // never reaches dispatch.
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        bridgeApi.dispatch(message);
        // Every allowed prompt returns the config JSON, whatever method the message named.
        result.confirm(bridgeApi.getConfigJson());
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        jsInterface.onProgress(newProgress);
        String url = view.getUrl();
        // Progress under 25 marks a new load, so the remembered URL is reset.
        if (newProgress < 25) {
            injectedUrl = null;
        }
        // Example: progress 10 clears injectedUrl, progress 30 on an allowed URL injects once, and
        // later events at 60 or 100 on that URL skip injection.
        if (newProgress >= 25 && url != null && !url.equals(injectedUrl) && isAllowed(url)) {
            // The script is read from the assets on every injection, not cached.
            String script = readScript(assetManager);
            if (script != null) {
                injectedUrl = url;
                view.loadUrl("javascript:" + script);
            }
        }
    }
}
