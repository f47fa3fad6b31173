/*
 * Checks that WebViewEx's chrome client passes JS prompt messages to its listener only when the
 * page host is covered by the whitelist given at registration, that it answers the prompt with a
 * JSON reply, that it forwards progress, and that it injects the bridge again after every page
 * load. Each test uses a dynamic-proxy listener in place of a real one.
 */
package com.elravo.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewChromeClientTest {

    @Test
    public void pageMessagesReachTheBridgeOnlyFromWhitelistedHosts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Records every listener call as its method name followed by its arguments, for example
        // "toast[hi]" or "onProgress[40]".
        WebViewExListener listener = (WebViewExListener) Proxy.newProxyInstance(
                WebViewExListener.class.getClassLoader(), new Class<?>[] {WebViewExListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    // Boolean methods get false, and everything else gets null; a listener method
                    // with another primitive return type would throw when null is unboxed.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        WebViewEx view = new WebViewEx(activity);
        // Only example.com is whitelisted; the first prompt shows that a subdomain of it also
        // passes.
        view.registered(activity, activity.getAssets(), new Config(true, "a1.4.0", false),
                new ArrayList<>(Arrays.asList("example.com")), listener);
        WebChromeClient client = shadowOf(view).getWebChromeClient();
        final String[] answer = new String[1];
        // Captures the string that the client confirms the prompt with, so the reply the page
        // would receive can be parsed.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });

        // arg1 is itself a JSON string, so msg is escaped twice here; the listener receives just
        // "hi".
        String toast = "{\"method\":\"toast\",\"arg1\":\"{\\\"msg\\\":\\\"hi\\\"}\"}";
        assertTrue(client.onJsPrompt(view, "https://m.example.com/page", toast, "", result));
        assertEquals(Arrays.asList("toast[hi]"), calls);
        assertEquals(1, new JSONObject(answer[0]).getInt("orientation"));

        // One host only begins with example.com and the other only ends with it without a dot
        // before it; both are rejected, so the check is neither a plain prefix match nor a plain
        // suffix match.
        client.onJsPrompt(view, "https://example.com.evil.net/page", toast, "", result);
        client.onJsPrompt(view, "https://notexample.com/page", "{\"method\":\"closeWindow\"}", "", result);
        // Still one call: neither rejected prompt reached the listener, whichever method it named.
        assertEquals(1, calls.size());

        client.onProgressChanged(view, 40);
        // Progress reaches the listener as the second recorded call.
        assertEquals("onProgress[40]", calls.get(1));
    }

    @Test
    public void aReloadedPageGetsTheBridgeAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewExListener listener = (WebViewExListener) Proxy.newProxyInstance(
                WebViewExListener.class.getClassLoader(), new Class<?>[] {WebViewExListener.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        WebViewEx view = new WebViewEx(activity);
        view.registered(activity, activity.getAssets(), new Config(true, "a1.4.0", false),
                new ArrayList<>(Arrays.asList("example.com")), listener);
        WebChromeClient client = shadowOf(view).getWebChromeClient();
        // Loading twice shows that injection is not a one-time step: after each load, progress 10
        // then 40 must again leave a javascript: URL as the last one loaded.
        for (int load = 0; load < 2; load++) {
            view.loadUrl("https://m.example.com/page");
            client.onProgressChanged(view, 10);
            client.onProgressChanged(view, 40);
            assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
        }
    }
}
