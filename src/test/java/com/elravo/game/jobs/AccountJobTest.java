/*
 * Drives the game-account login, register and password-reset pages end to end under Robolectric.
 * Each test makes an SDK call, starts the activity that call launched, types into fields and
 * clicks buttons by view id, and waits for the expected page class between steps. Finally it
 * compares the callback strings SdkJobHost recorded. Accounts a test needs in advance are made
 * directly by register, which sends the register request and reads the stored account back.
 * setSecurityEmail attaches an address using the code the SdkServer recorded. Neither helper uses
 * the pages.
 */
package com.elravo.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.network.KeyValuePair;
import com.elravo.game.R;
import com.elravo.game.api.LoginQuest;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.security.email.SendEmailCodeRequest;
import com.elravo.game.security.email.VerifyEmailRequest;
import com.elravo.game.ui.PageHost;
import com.elravo.game.ui.account.login.AccountResetPage;
import com.elravo.game.ui.account.login.LoginPage;
import com.elravo.game.ui.account.login.ResetOptionsPage;
import com.elravo.game.ui.account.login.SafeMailCodePage;
import com.elravo.game.ui.usercenter.LoginPanel;
import com.elravo.game.ui.usercenter.SwitchAccountPage;
import com.elravo.game.ui.account.reset.ChannelLoginPage;
import com.elravo.game.ui.account.reset.EmailResetPage;
import com.elravo.game.ui.account.reset.RegisterPage;
import com.elravo.game.ui.account.reset.ResetCodePage;
import com.elravo.game.ui.account.reset.ResetPasswordPage;
import com.elravo.game.ui.account.reset.ResetResultPage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NOAH account pages (thirdapi.NoahAccountLogin), from the SDK call to the callback. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /**
     * Built fresh for every test, so each test has its own server, game activity, SDK and event
     * list.
     */
    private SdkJobHost host;

    @Before
    public void setUp() {
        // The constructor already starts the server, so every test begins with one running.
        host = new SdkJobHost();
    }

    @After
    public void tearDown() {
        // Stops the server the constructor started, so the next test's host can start its own.
        host.stop();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        // The SDK call only launches the activity; startLaunched must come next to build it from
        // the recorded intent before any view can be found.
        host.sdk.channelLogin(LoginType.NOAH.code, host);
        host.startLaunched();
        assertTrue(host.page() instanceof ChannelLoginPage);
        host.click(R.id.noah_game__noah_account_register);
        host.waitForPage(RegisterPage.class);
        host.type(R.id.noah_game__inputbox_account, "player1");
        host.type(R.id.noah_game__inputbox_password, "secret1");
        // With the repeated password still empty, the click only shows a toast and sends nothing,
        // so no callback event is recorded yet.
        host.click(R.id.noah_game__positive_button);
        // the repeated password is missing
        assertEquals(host.activity.getString(R.string.noah_game__noah_password_hint), host.toast());
        host.type(R.id.noah_game__inputbox_password_second, "secret1");
        host.click(R.id.noah_game__positive_button);
        // Registration answers asynchronously, so events stays empty until the callback arrives;
        // asserting before this wait would fail.
        host.waitForEvent();
        // Registering stores the new account as the signed-in one, so its uid is read from
        // StoreManager rather than from the page.
        String uid = StoreManager.getInstance().loadAccount().uid;
        assertEquals(Arrays.asList("success " + uid), host.events);

        // Cleared so the next assertion sees only the event of the login below.
        host.events.clear();
        logIn("player1", "secret1");
        // The same uid as at registration shows the login found the account just created.
        assertEquals(Arrays.asList("success " + uid), host.events);
    }

    @Test
    public void resetPasswordByEmailCodeThenLogIn() throws Exception {
        // The account is made through the request so the test starts at the reset pages, not at
        // registration.
        LoginInfo user = register("player2", "secret2");
        setSecurityEmail(user, "p2@mail.com");

        host.sdk.channelLogin(LoginType.NOAH.code, host);
        host.startLaunched();
        host.click(R.id.noah_game__noah_account_reset);
        host.waitForPage(EmailResetPage.class);
        host.type(R.id.noah_game__inputbox_account, "p2@mail.com");
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(ResetCodePage.class);
        // The code is read from what the server recorded for that address, so no mailbox is
        // involved.
        host.type(R.id.noah_game__inputbox_code, host.server.lastCode("p2@mail.com"));
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(ResetPasswordPage.class);
        host.type(R.id.noah_game__inputbox_password_first, "newpass2");
        host.type(R.id.noah_game__inputbox_password_second, "newpass2");
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(ResetResultPage.class);
        // Confirming the result page leads back to ChannelLoginPage, where the new password is
        // tried.
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(ChannelLoginPage.class);
        host.type(R.id.noah_game__inputbox_account, "player2");
        host.type(R.id.noah_game__inputbox_password, "newpass2");
        host.click(R.id.noah_game__positive_button);
        host.waitForEvent();
        assertEquals(Arrays.asList("success " + user.uid), host.events);
    }

    @Test
    public void changePasswordWithTheCurrentOneFromTheUserCenter() throws Exception {
        LoginInfo user = register("player3", "secret3");
        host.sdk.openUserCenter("bind", host);
        host.startLaunched();
        // row waits until the bind list shows the account's name, then that row opens the reset
        // options.
        SdkJobHost.row(host.activity.findViewById(R.id.noah_game__items), R.id.noah_game__bind_title, "player3").performClick();
        host.waitForPage(ResetOptionsPage.class);
        SdkJobHost.row(host.activity.findViewById(R.id.noah_game__items), R.id.noah_game__title,
                host.activity.getString(R.string.noah_game__noah_account_reset_by_pwd)).performClick();
        // Fully qualified because ResetPasswordPage and ResetResultPage from the reset package are
        // the imported ones; the user-center flow uses the login package's pages.
        host.waitForPage(com.elravo.game.ui.account.login.ResetPasswordPage.class);
        host.type(R.id.noah_game__inputbox_password_origin, "secret3");
        host.type(R.id.noah_game__inputbox_password_first, "newpass3");
        host.type(R.id.noah_game__inputbox_password_second, "newpass3");
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(com.elravo.game.ui.account.login.ResetResultPage.class);
        // back on the bind page; the account stays the same, so the close hands back no user
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(LoginPanel.class);
        host.click(R.id.noah_game__close);
        assertEquals(Arrays.asList("finish null"), host.events);

        host.events.clear();
        logIn("player3", "newpass3");
        assertEquals(Arrays.asList("success " + user.uid), host.events);
    }

    @Test
    public void resetByEmailCodeThenLogInFromTheUserCenter() throws Exception {
        LoginInfo player = register("player4", "secret4");
        setSecurityEmail(player, "p4@mail.com");
        // A guest is signed in, so the user center opens as that guest and the login below must
        // switch to player4.
        host.loginAsGuest();
        host.sdk.openUserCenter("home", host);
        host.startLaunched();
        RecyclerView tabs = host.activity.findViewById(R.id.noah_game__uc_navigation_bar);
        // Child 1 of the navigation bar is the tab that opens SwitchAccountPage.
        tabs.getChildAt(1).findViewById(R.id.noah_game__nav_item).performClick();
        host.waitForPage(SwitchAccountPage.class);
        SdkJobHost.row(host.activity.findViewById(R.id.noah_game__login_channel_list), R.id.noah_game__channel_text,
                host.activity.getString(R.string.noah_game__noah_account)).performClick();
        host.waitForPage(LoginPage.class);

        // forgotten password: a code to the security e-mail, then a new password
        host.click(R.id.noah_game__noah_account_reset);
        host.waitForPage(AccountResetPage.class);
        host.type(R.id.noah_game__inputbox_account, "p4@mail.com");
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(SafeMailCodePage.class);
        host.type(R.id.noah_game__inputbox_code, host.server.lastCode("p4@mail.com"));
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(com.elravo.game.ui.account.login.ResetPasswordPage.class);
        host.type(R.id.noah_game__inputbox_password_first, "newpass4");
        host.type(R.id.noah_game__inputbox_password_second, "newpass4");
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(com.elravo.game.ui.account.login.ResetResultPage.class);
        host.click(R.id.noah_game__positive_button);
        // This reset ends back on LoginPage from the login package, not on ChannelLoginPage as in
        // the channelLogin flow.
        host.waitForPage(LoginPage.class);
        host.type(R.id.noah_game__inputbox_account, "player4");
        host.type(R.id.noah_game__inputbox_password, "newpass4");
        host.click(R.id.noah_game__positive_button);
        host.waitForEvent();
        // Success carries player4's uid although the guest was signed in when the center opened.
        assertEquals(Arrays.asList("success " + player.uid), host.events);
    }

    /**
     * Sends a code to the address with op type 1, then verifies it with the same op type and the
     * code the server recorded. The send must come first, or lastCode has nothing to return;
     * either fetch throws AssertionError if the server refuses.
     */
    private void setSecurityEmail(LoginInfo user, String email) {
        SdkJobHost.fetch(new SendEmailCodeRequest(user.uid, user.token).withOpType1(email));
        VerifyEmailRequest verify = new VerifyEmailRequest(user.uid, user.token);
        // Op type 1 matches withOpType1 on the send request, so the code is checked for the same
        // operation.
        verify.opType = 1;
        verify.email = email;
        verify.verifyCode = host.server.lastCode(email);
        SdkJobHost.fetch(verify);
    }

    /** Logs in on the login page channelLogin(NOAH) opens. */
    private void logIn(String account, String password) throws Exception {
        host.sdk.channelLogin(LoginType.NOAH.code, host);
        host.startLaunched();
        host.type(R.id.noah_game__inputbox_account, account);
        host.type(R.id.noah_game__inputbox_password, password);
        host.click(R.id.noah_game__positive_button);
        // Waiting here lets callers assert on events right after the call returns.
        host.waitForEvent();
    }

    /** Registers a game account through the register request and keeps it as the signed-in one. */
    private LoginInfo register(String account, String password) {
        LoginType.NOAH.selected = true;
        SdkJobHost.fetch(new LoginQuest(LoginType.NOAH, null, FlowScene.LOGIN).addParams(new ArrayList<>(Arrays.asList(
                new KeyValuePair("username", account), new KeyValuePair("password", password)))));
        // Returns whatever StoreManager holds after the request, which is the account the register
        // request stored.
        return StoreManager.getInstance().loadAccount();
    }
}
