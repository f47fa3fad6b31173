/*
 * Exercises the web page jobs against the test server. openWebView loads a given URL,
 * generateMigrateCode loads the generate page set in the game config, and migrateCodeLogin loads
 * the login page. bridge imitates the page's JavaScript side by handing the chrome client the
 * prompt message a page would send. loadedUrl reads what the SDK last loaded into the view and
 * keeps it in pageUrl as the origin of the next bridge call. The migrate code read from the
 * generate page is the one that logs the guest back in, so the steps must run in this order.
 */
package com.elravo.game.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.elravo.game.LoginCallback;
import com.elravo.game.R;
import com.elravo.game.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** openWebView, generateMigrateCode and migrateCodeLogin: the web page flows and their JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    private SdkJobHarness h;
    /**
     * Slot 0 holds the callback's outcome: a User, or a text such as "failure 1000".
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() {
        h = new SdkJobHarness();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void migrateCodeMovesTheAccountToANewLogin() throws Exception {
        // Enables migrate codes with the server's own generate URL, so generateMigrateCode opens a
        // page this test can fetch.
        h.server.gameConfig.getJSONObject("account_type").put("migrate_code", new JSONObject()
                .put("enable", true).put("url", h.server.baseUrl() + "/user_center/migrate_code/generate"));
        h.sdk.openWebView(h.server.baseUrl() + "/api/help/review");
        h.launch();
        assertEquals(h.server.baseUrl() + "/api/help/review", loadedUrl());

        // The guest's uid, which the migrate-code login must return at the end.
        String guest = h.loginGuest();

        // the generate page shows the code; the page saves it, then the user closes it
        h.sdk.generateMigrateCode(callback());
        h.launch();
        String generate = loadedUrl();
        // Fetches the generate page and reads the code from the element whose id is code.
        Matcher code = Pattern.compile("id=\"code\">(\\w+)<").matcher(SdkJobHarness.get(generate));
        assertTrue(code.find());
        // the whitelisted page gets the bridge script from the assets
        WebView web = h.view(R.id.noah_game__webview);
        // Reporting 100 percent progress leads to a javascript: load into the view, which the next
        // line checks.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // loadedUrl has just set pageUrl to the injected script, so the script must name
        // NoahCHJSBridge.call.
        assertTrue(loadedUrl().startsWith("javascript:") && pageUrl.contains("NoahCHJSBridge.call"));
        // with storage permission, Save keeps the page's picture and tells the page where
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Switches the bridge's origin back to the generate page, because pageUrl now holds the
        // script URL.
        pageUrl = generate;
        // Robolectric's web view provider keeps no frame, so the view is given the size a device lays out
        ReflectionHelpers.setField(web, "mRight", 320);
        ReflectionHelpers.setField(web, "mBottom", 400);
        bridge("saveMigrateCode", code.group(1));
        // The page is told that the save succeeded, with a path that starts with a slash.
        assertTrue(loadedUrl().startsWith("javascript:NoahCHJSBridge.prototype.setSavedStatus(true, \"/"));
        // The save answer was loaded as a javascript: URL and recorded in pageUrl, so the origin
        // is reset again before closeWindow.
        pageUrl = generate;
        bridge("closeWindow", null);
        h.await(() -> result[0] != null);
        // closing the page ends the call as a user close (10007, given to the game as 1000)
        assertEquals("failure 1000", result[0]);

        // the login page: a wrong code is refused with a toast, the right one logs the account in
        result[0] = null;
        h.sdk.migrateCodeLogin(callback());
        h.launch();
        // The login page's URL carries the device id that the page would send together with the
        // code.
        String deviceId = Uri(loadedUrl()).getQueryParameter("device_id");
        // Posts to the server directly, as the page's form would, to get the text of the refusal.
        String wrong = SdkJobHarness.post(h.server.baseUrl() + "/user_center/migrate_code/login", "device_id=" + deviceId + "&code=WRONG");
        String refusal = new JSONObject(wrong).getString("msg");
        // Passes the server's msg to the SDK through the toast bridge method.
        bridge("toast", new JSONObject().put("msg", refusal).toString());
        assertEquals(refusal, h.toast());
        String right = SdkJobHarness.post(h.server.baseUrl() + "/user_center/migrate_code/login", "device_id=" + deviceId + "&code=" + code.group(1));
        // The server's success body goes through onUserLogin, as the page would hand it over.
        bridge("onUserLogin", right);
        h.await(() -> result[0] != null);
        assertEquals(guest, ((User) result[0]).uid);
    }

    private static android.net.Uri Uri(String url) {
        return android.net.Uri.parse(url);
    }

    private String pageUrl;

    /**
     * Also stores the URL in pageUrl, which bridge uses as the prompt's origin, so any later
     * javascript: load replaces it.
     */
    private String loadedUrl() {
        pageUrl = shadowOf((WebView) h.view(R.id.noah_game__webview)).getLastLoadedUrl();
        return pageUrl;
    }

    /** What the page's prompt(JSON{method,arg1}) hands the chrome client. */
    private void bridge(String method, String arg) throws Exception {
        WebView view = h.view(R.id.noah_game__webview);
        JSONObject message = new JSONObject().put("method", method);
        // arg1 is left out for methods that take none, such as closeWindow.
        if (arg != null) {
            message.put("arg1", arg);
        }
        JsPromptResult answer = new JsPromptResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult r) {
            }
        });
        shadowOf(view).getWebChromeClient().onJsPrompt(view, pageUrl,
                message.toString(), "", answer);
        // Idles so the work the bridge call posted runs before the next check.
        h.idle();
    }

    private LoginCallback callback() {
        return new LoginCallback() {
            public void onSuccess(User user) {
                result[0] = user;
            }

            public void onFailure(int code, String msg, int type) {
                result[0] = "failure " + code;
            }

            public void onLogout() {
                result[0] = "logout";
            }

            public void onDialogFinish(User user) {
                result[0] = "dialogFinish";
            }

            public void onRealNameChanged(int status) {
                result[0] = "realName " + status;
            }
        };
    }
}
