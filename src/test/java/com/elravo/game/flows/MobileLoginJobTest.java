/*
 * Logs in by mobile number in a landscape configuration: once from the login page, and once from
 * the user center's switch tab after a guest login. setUp enables the mobile channel in the
 * server's game config with the country codes 86 and 81, and the number pages start with the first
 * of these. numberThenCode types a number, moves on to the code step, and reads the SMS code the
 * server recorded for that country-prefixed number, typing one digit per box. Each login test
 * waits until the shared LoginCallback sets result, then checks the User's login type.
 */
package com.elravo.game.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.game.LoginCallback;
import com.elravo.game.R;
import com.elravo.game.User;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mobile login: from the login page (login2 pages) and from the user center's switch page (usercenter pages). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land") // a game's screen: the six code boxes fit in one row
public class MobileLoginJobTest {

    private SdkJobHarness h;
    /**
     * Written by callback(); null until one of its methods runs.
     */
    private Object result;

    @Before
    public void setUp() throws Exception {
        // true lets the SDK ask for permissions, so a first login shows the login page.
        h = new SdkJobHarness(true);
        h.server.setChannel("mobile", true);
        // Each entry is a code and a name, and the first entry, 86, is the one the number pages
        // start with.
        h.server.gameConfig.getJSONObject("account_type").getJSONObject("mobile")
                .put("country_codes", new JSONArray("[[\"86\",\"China\"],[\"81\",\"Japan\"]]"));
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void numberThenSmsCodeLogsIn() throws Exception {
        h.sdk.login(callback());
        h.launch();
        String mobile = h.page.get().getString(R.string.noah_game__mobile);
        // The channel list fills only after the config request, so the label is awaited before it
        // is clicked.
        h.await(() -> SdkJobHarness.findText(h.view(R.id.noah_game__channels), mobile) != null);
        ((View) SdkJobHarness.findText(h.view(R.id.noah_game__channels), mobile).getParent()).performClick();

        // no number yet: the page asks for one
        h.click(R.id.noah_game__mobile_next);
        // Pressing next with an empty number only shows the hint toast and leaves the page where
        // it is.
        assertEquals(h.page.get().getString(R.string.noah_game__mobile_hint), h.toast());

        numberThenCode("13800138000");
        h.await(() -> result != null);
        assertEquals(User.LOGIN_TYPE_MOBILE, ((User) result).loginType);
    }

    @Test
    public void switchAccountToAMobileAccount() throws Exception {
        h.loginGuest();
        h.sdk.openUserCenter("switch", callback());
        h.launch();
        // signed in, the center opens at home; the switch tab is next to it
        RecyclerView tabs = h.view(R.id.noah_game__uc_navigation_bar);
        // Child 1 of the navigation bar is the switch tab, next to home at 0.
        tabs.getChildAt(1).findViewById(R.id.noah_game__nav_item).performClick();
        String mobile = h.page.get().getString(R.string.noah_game__mobile);
        View root = h.page.get().getWindow().getDecorView();
        // The switch tab's login options can sit anywhere in the window, so the whole decor view
        // is searched.
        h.await(() -> SdkJobHarness.findText(root, mobile) != null);
        ((View) SdkJobHarness.findText(root, mobile).getParent()).performClick();

        numberThenCode("13900139000");
        h.await(() -> result != null);
        assertEquals(User.LOGIN_TYPE_MOBILE, ((User) result).loginType);
    }

    @Test
    public void aSingleConfiguredCountryGivesTheNumberItsCode() throws Exception {
        // Replaces setUp's two countries with Japan alone, so the number must go out under 81.
        h.server.gameConfig.getJSONObject("account_type").getJSONObject("mobile")
                .put("country_codes", new JSONArray("[[\"81\",\"Japan\"]]"));
        h.sdk.login(callback());
        h.launch();
        String mobile = h.page.get().getString(R.string.noah_game__mobile);
        h.await(() -> SdkJobHarness.findText(h.view(R.id.noah_game__channels), mobile) != null);
        ((View) SdkJobHarness.findText(h.view(R.id.noah_game__channels), mobile).getParent()).performClick();

        h.type(R.id.noah_game__inputbox_content, "09012345678");
        h.click(R.id.noah_game__mobile_next);
        // The code boxes appear only once the number step has been accepted, so waiting for them
        // proves it.
        h.view(R.id.noah_game__mobile_code);
        // The server keys sent codes by the country code, a dash and the number as typed, here
        // 81-09012345678.
        assertNotNull(h.server.lastCode("81-09012345678"));
    }

    /** Types the number (China's code is the first), then the code the server sent into the six boxes. */
    private void numberThenCode(String number) {
        h.type(R.id.noah_game__inputbox_content, number);
        h.click(R.id.noah_game__mobile_next);
        // One EditText per code digit.
        RecyclerView boxes = h.view(R.id.noah_game__mobile_code);
        // The number pages start with 86, so the server keyed the code as 86- followed by the
        // number.
        String code = h.server.lastCode("86-" + number);
        // Each box takes one character of the code: for 123456, box 0 gets 1 and box 5 gets 6.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    private LoginCallback callback() {
        // Every outcome is written to result, and only onSuccess leaves a User, so the tests' cast
        // fails loudly on any other path.
        return new LoginCallback() {
            public void onSuccess(User user) {
                result = user;
            }

            public void onFailure(int code, String msg, int type) {
                result = "failure " + code;
            }

            public void onLogout() {
                result = "logout";
            }

            public void onDialogFinish(User user) {
                result = "dialogFinish";
            }

            public void onRealNameChanged(int status) {
                result = "realName " + status;
            }
        };
    }
}
