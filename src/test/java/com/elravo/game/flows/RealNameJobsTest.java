package com.elravo.game.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.elravo.game.R;
import com.elravo.game.RealNameCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** openRealName (the native verify, update and about pages) and refillRealName (the web page). */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobsTest {

    private SdkJobHarness h;
    private String result;

    @Before
    public void setUp() {
        h = new SdkJobHarness();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void verifyThenConfirmThenTheWebRefillShowsItDone() throws Exception {
        h.loginGuest();
        h.sdk.openRealName(false, "", callback());
        h.launch();

        // a too short ID number is refused with the server's reason and the form stays
        h.type(R.id.noah_game__realname_name, "Li Lei");
        h.type(R.id.noah_game__realname_id, "123");
        h.click(R.id.noah_game__realname_positive);
        h.await(() -> "The ID number is not valid.".equals(h.toast()));

        // a passport number: the server asks for the region part, which links the rules page
        h.type(R.id.noah_game__realname_id, "E12345678");
        h.click(R.id.noah_game__realname_positive);
        h.view(R.id.noah_game__realname_update_name);
        h.click(R.id.noah_game__realname_update_about);
        h.click(R.id.noah_game__realname_i_know);
        h.click(R.id.noah_game__realname_positive);
        h.await(() -> result != null);
        assertEquals("success", result);

        // the refill page reports the verified state through the bridge
        result = null;
        h.sdk.refillRealName(false, callback());
        h.launch();
        WebView view = h.view(R.id.noah_game__webview);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(h.server.baseUrl()));
        JsPromptResult answer = new JsPromptResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult r) {
            }
        });
        Matcher status = Pattern.compile("status:(\\d)").matcher(SdkJobHarness.get(url));
        assertTrue(status.find());
        String message = new JSONObject().put("method", "onRealnameVerify")
                .put("arg1", new JSONObject().put("status", Integer.parseInt(status.group(1))).toString()).toString();
        shadowOf(view).getWebChromeClient().onJsPrompt(view, url, message, "", answer);
        h.await(() -> result != null);
        assertEquals("success", result);
    }

    private RealNameCallback callback() {
        return new RealNameCallback() {
            public void onSuccess() {
                result = "success";
            }

            public void onFailure(int code, String msg) {
                result = "failure " + code;
            }
        };
    }
}
