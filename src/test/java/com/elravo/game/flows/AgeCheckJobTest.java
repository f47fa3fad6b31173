package com.elravo.game.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elravo.game.LoginCallback;
import com.elravo.game.NoahGameActivity;
import com.elravo.game.R;
import com.elravo.game.User;
import com.elravo.game.flows.bean.MinorStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A login the server answers with 7999: the birthday page, then the login again with birthday and iso_code. */
@RunWith(RobolectricTestRunner.class)
public class AgeCheckJobTest {

    private SdkJobHarness h;
    private Object result;

    @Before
    public void setUp() {
        h = new SdkJobHarness();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void loginAsksForTheBirthdayAndRetriesWithIt() throws Exception {
        h.server.ageCheck = true;
        h.sdk.channelLogin(User.LOGIN_TYPE_GUEST, new LoginCallback() {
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
        });
        NoahGameActivity login = h.launch();
        ShadowActivity shadowLogin = shadowOf(login);
        shadowLogin.getNextStartedActivityForResult(); // the login's own start
        h.await(() -> shadowLogin.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult ageCheck = shadowLogin.getNextStartedActivityForResult();
        assertEquals(101, ageCheck.requestCode);
        NoahGameActivity birthday = h.launch(ageCheck.intent);

        // a thirteenth month is refused
        h.type(R.id.noah_game__lvu_date_month, "13");
        h.type(R.id.noah_game__lvu_date_year, "1990");
        h.click(R.id.noah_game__positive_button);
        assertEquals(login.getString(R.string.noah_game__lvu_date_tips), h.toast());

        h.click(R.id.noah_game__lvu_region);
        ShadowDialog.getLatestDialog().findViewById(R.id.noah_game__lvu_region_confirm).performClick();
        h.type(R.id.noah_game__lvu_date_month, "05");
        h.click(R.id.noah_game__positive_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.noah_game__positive_button).performClick();
        h.idle();
        assertTrue(birthday.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(birthday).getResultCode());

        Intent answer = shadowOf(birthday).getResultIntent();
        shadowLogin.receiveResult(ageCheck.intent, Activity.RESULT_OK, answer);
        h.await(() -> result != null);
        assertEquals(MinorStatus.PERMIT, ((User) result).minorStatus);
    }
}
