package com.elravo.game.flows;

import static org.junit.Assert.assertEquals;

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

/** login() with the mobile button of the login page: the number page, the SMS code page, then the mobile login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land") // a game's screen: the six code boxes fit in one row
public class MobileLoginJobTest {

    private SdkJobHarness h;
    private Object result;

    @Before
    public void setUp() {
        h = new SdkJobHarness(true);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void numberThenSmsCodeLogsIn() throws Exception {
        h.server.setChannel("mobile", true);
        h.server.gameConfig.getJSONObject("account_type").getJSONObject("mobile")
                .put("country_codes", new JSONArray("[[\"86\",\"China\"],[\"81\",\"Japan\"]]"));
        h.sdk.login(callback());
        h.launch();
        String mobile = h.page.get().getString(R.string.noah_game__mobile);
        h.await(() -> SdkJobHarness.findText(h.view(R.id.noah_game__channels), mobile) != null);
        ((View) SdkJobHarness.findText(h.view(R.id.noah_game__channels), mobile).getParent()).performClick();

        // no number yet: the page asks for one
        h.click(R.id.noah_game__mobile_next);
        assertEquals(h.page.get().getString(R.string.noah_game__mobile_hint), h.toast());

        h.type(R.id.noah_game__inputbox_content, "13800138000");
        h.click(R.id.noah_game__mobile_next);
        RecyclerView boxes = h.view(R.id.noah_game__mobile_code);
        String code = h.server.lastCode("86-13800138000");
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        h.await(() -> result != null);
        assertEquals(User.LOGIN_TYPE_MOBILE, ((User) result).loginType);
    }

    private LoginCallback callback() {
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
