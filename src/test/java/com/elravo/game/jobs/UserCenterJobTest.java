/*
 * Covers the user center opened by openUserCenter at its home, switch and bind entries. Each test
 * prepares its state before the SDK call: guest logins, flags or channels on the server, or a
 * Google bind sent as a request. It then starts the launched activity and drives it through
 * SdkJobHost. Finally it checks the recorded callback events and the account StoreManager holds
 * afterwards.
 */
package com.elravo.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.R;
import com.elravo.game.api.LoginQuest;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.PageHost;
import com.elravo.game.ui.account.login.RegisterPage;
import com.elravo.game.ui.usercenter.LoginPanel;
import com.elravo.game.ui.usercenter.SwitchAccountPage;
import com.elravo.game.ui.usercenter.UserCenterPanel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** openUserCenter: home, switch and bind pages, from the SDK call to the callback. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobTest {
    private SdkJobHost host;

    @Before
    public void setUp() {
        host = new SdkJobHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void homeShowsTheAccountAndCloseHandsItBack() throws Exception {
        host.loginAsGuest();
        String uid = StoreManager.getInstance().loadAccount().uid;
        host.sdk.openUserCenter("home", host);
        host.startLaunched();

        assertTrue(host.page() instanceof UserCenterPanel);
        // The id line shows "ID: " followed by the signed-in account's uid.
        assertEquals("ID: " + uid, ((TextView) host.activity.findViewById(R.id.noah_game__id)).getText().toString());
        // nothing changed, so the close hands back no user
        host.click(R.id.noah_game__close);
        assertEquals(Arrays.asList("finish null"), host.events);
    }

    @Test
    public void switchLogsInTheChosenRecentAccount() throws Exception {
        // With quick_login enabled, the switch page shows the list of recent accounts.
        host.server.gameConfig.getJSONObject("quick_login").put("enable", true);
        host.loginAsGuest();
        String first = StoreManager.getInstance().loadAccount().uid;
        // The second guest login makes a new account the signed-in one, so the first becomes a
        // recent account to switch to.
        host.loginAsGuest();
        host.sdk.openUserCenter("switch", host);
        host.startLaunched();

        // signed in, the center opens at home; the switch tab is next to it
        RecyclerView tabs = host.activity.findViewById(R.id.noah_game__uc_navigation_bar);
        tabs.getChildAt(1).findViewById(R.id.noah_game__nav_item).performClick();
        host.waitForPage(SwitchAccountPage.class);
        RecyclerView recent = host.activity.findViewById(R.id.noah_game__quick_login_list);
        // Only the first guest is listed; the signed-in one is not.
        assertEquals(1, recent.getChildCount());
        // Tapping the row's content logs in with that account, with no further page.
        recent.getChildAt(0).findViewById(R.id.noah_game__content).performClick();
        host.waitForEvent();

        assertEquals(Arrays.asList("success " + first), host.events);
        assertEquals(first, StoreManager.getInstance().loadAccount().uid);
    }

    @Test
    public void bindRegistersAGameAccountAndUnbindDropsGoogle() throws Exception {
        // The google channel is enabled on the server so the Google bind request below is
        // accepted.
        host.server.setChannel("google", true);
        host.loginAsGuest();
        LoginInfo user = StoreManager.getInstance().loadAccount();
        // Holds either the answer or the error; the test only waits for one of them and does not
        // check which.
        final Object[] bound = new Object[1];
        // The BIND_USER scene, with an auth code and the guest's uid and token, binds Google to
        // the signed-in guest.
        new LoginQuest(LoginType.GOOGLE, null, FlowScene.BIND_USER).addParams(new ArrayList<>(Arrays.asList(
                new KeyValuePair("auth_code", "c1"), new KeyValuePair("bind_user_id", user.uid),
                new KeyValuePair("bind_user_token", user.token)))).fetchAsync(new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        bound[0] = data;
                    }

                    @Override
                    public void onError(int code, ApiError error) {
                        bound[0] = error;
                    }
                });
        PageHost.waitFor(() -> bound[0] != null);
        host.sdk.openUserCenter("bind", host);
        host.startLaunched();
        // The "bind" entry opens LoginPanel, the list of bindable channels.
        assertTrue(host.page() instanceof LoginPanel);

        RecyclerView rows = host.activity.findViewById(R.id.noah_game__items);
        SdkJobHost.row(rows, R.id.noah_game__bind_title, "Game account").performClick();
        host.waitForPage(RegisterPage.class);
        host.type(R.id.noah_game__inputbox_account, "player1");
        host.type(R.id.noah_game__inputbox_password, "secret1");
        // A second password that differs from the first gives the mismatch toast and nothing is
        // registered.
        host.type(R.id.noah_game__inputbox_password_second, "secret2");
        host.click(R.id.noah_game__positive_button);
        assertEquals(host.activity.getString(R.string.noah_game__noah_account_pwd_discord_error), host.toast());
        host.type(R.id.noah_game__inputbox_password_second, "secret1");
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(LoginPanel.class);
        RecyclerView after = host.activity.findViewById(R.id.noah_game__items);
        // Called only to wait until the bind list shows player1 as the game-account row.
        SdkJobHost.row(after, R.id.noah_game__bind_title, "player1");

        // Google is bound: its row asks before unbinding
        SdkJobHost.row(after, R.id.noah_game__bind_status, host.activity.getString(R.string.noah_game__go_unbind)).performClick();
        PageHost.idle();
        SdkJobHost.confirmDialog();
        // The success toast appears only after the unbind request has been answered.
        PageHost.waitFor(() -> host.activity.getString(R.string.noah_game__unbind_success).equals(host.toast()));
        host.click(R.id.noah_game__close);
        // Binding changed the account, so the close hands back the guest's uid.
        assertEquals(Arrays.asList("finish " + user.uid), host.events);
        // After the unbind the stored account lists only GUEST and NOAH; GOOGLE is gone.
        assertEquals(Arrays.asList(LoginType.GUEST, LoginType.NOAH), StoreManager.getInstance().loadAccount().availableTypes);
    }
}
