/*
 * Exercises the user center's security e-mail pages end to end: setting, changing and removing the
 * address, and restoring an account by a code sent to it. setUp turns security_email on in the
 * server's game config. Tests then sign in as a guest, open the user center at an entry and walk
 * its pages through SdkJobHost. Codes are never guessed: each step reads the last code the server
 * recorded for the address. The helpers entry and mailThenCode hold the repeated step sequences
 * and wait for the page each step should reach.
 */
package com.elravo.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.game.R;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.security.email.SendEmailCodeRequest;
import com.elravo.game.security.email.VerifyEmailRequest;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.PageHost;
import com.elravo.game.ui.security.SecurityCodePage;
import com.elravo.game.ui.security.SecurityMailHomePage;
import com.elravo.game.ui.security.SecurityMailInputPage;
import com.elravo.game.ui.security.SecurityMailResultPage;
import com.elravo.game.ui.usercenter.UserCenterPanel;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The security e-mail pages, from openUserCenter to the callback. */
@RunWith(RobolectricTestRunner.class)
public class SecurityMailJobTest {
    private SdkJobHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkJobHost();
        // Set right after the server starts and before any SDK call in the tests.
        host.server.gameConfig.getJSONObject("security_email").put("enable", true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void setModifyAndUnbindTheSecurityEmail() throws Exception {
        host.loginAsGuest();
        host.sdk.openUserCenter("security_email", host);
        host.startLaunched();
        // The "security_email" entry opens straight at the e-mail home page.
        assertTrue(host.page() instanceof SecurityMailHomePage);

        // set: a malformed address first, then a code to the right one
        entry("Set security e-mail");
        // An address with no at sign gets the format-error toast and no code is sent.
        host.type(R.id.noah_game__mail_input, "player.mail.com");
        host.click(R.id.noah_game__positive_button);
        assertEquals(host.activity.getString(R.string.noah_game__safe_mail_format_error), host.toast());
        assertTrue(host.page() instanceof SecurityMailInputPage);
        mailThenCode("old@mail.com", SecurityMailResultPage.class);
        host.click(R.id.noah_game__positive_button);
        // safeMail waits for the home page before reading; current builds the expected line from
        // the same format string.
        assertEquals(current("old@mail.com"), safeMail());

        // modify: a code to the current address, then the new address and its code
        entry(host.activity.getString(R.string.noah_game__safe_mail_edit));
        // Changing takes two rounds: a code to the old address leads back to the input page, and a
        // code to the new one reaches the result page.
        mailThenCode("old@mail.com", SecurityMailInputPage.class);
        mailThenCode("new@mail.com", SecurityMailResultPage.class);
        host.click(R.id.noah_game__positive_button);
        assertEquals(current("new@mail.com"), safeMail());

        // unbind: a code to the current address
        entry(host.activity.getString(R.string.noah_game__safe_mail_unbind));
        mailThenCode("new@mail.com", SecurityMailResultPage.class);
        host.click(R.id.noah_game__positive_button);
        // After unbinding, the address view is hidden instead of showing an address.
        PageHost.waitFor(() -> !host.activity.findViewById(R.id.noah_game__safe_mail).isShown());

        String uid = StoreManager.getInstance().loadAccount().uid;
        host.click(R.id.noah_game__close);
        // Closing after the changes hands back the signed-in guest's uid, not null.
        assertEquals(Arrays.asList("finish " + uid), host.events);

        // the account kept its name through the e-mail changes: ntOpenManager's call opens home
        host.sdk.openUserCenter(null, host);
        host.startLaunched();
        assertTrue(host.page() instanceof UserCenterPanel);
    }

    @Test
    public void restoreAccountByEmailCode() throws Exception {
        host.loginAsGuest();
        // This first guest is kept here because the second guest login below replaces it as the
        // stored account.
        LoginInfo lost = StoreManager.getInstance().loadAccount();
        SdkJobHost.fetch(new SendEmailCodeRequest(lost.uid, lost.token).withOpType1("lost@mail.com"));
        VerifyEmailRequest verify = new VerifyEmailRequest(lost.uid, lost.token);
        verify.opType = 1;
        verify.email = "lost@mail.com";
        verify.verifyCode = host.server.lastCode("lost@mail.com");
        SdkJobHost.fetch(verify);
        // A second guest is now signed in, so the restore below must bring back the first one.
        host.loginAsGuest();

        host.sdk.openUserCenter("restore_account", host);
        host.startLaunched();
        // The "restore_account" entry opens straight at the address input.
        assertTrue(host.page() instanceof SecurityMailInputPage);
        host.type(R.id.noah_game__mail_input, "lost@mail.com");
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(SecurityCodePage.class);
        // a wrong code: the server's refusal shows and the page stays
        host.type(R.id.noah_game__inputbox_code, "zzzzzz");
        host.click(R.id.noah_game__positive_button);
        // Dismissing the refusal dialog leaves the code page shown for another try.
        SdkJobHost.confirmDialog();
        assertTrue(host.page() instanceof SecurityCodePage);
        host.type(R.id.noah_game__inputbox_code, host.server.lastCode("lost@mail.com"));
        host.click(R.id.noah_game__positive_button);
        // the server names the account found; confirming logs in with it
        SdkJobHost.confirmDialog();
        host.waitForEvent();

        assertEquals(Arrays.asList("success " + lost.uid), host.events);
        // Besides the callback, the stored account is switched back to the restored guest.
        assertEquals(lost.uid, StoreManager.getInstance().loadAccount().uid);
    }

    private String current(String email) {
        return host.activity.getString(R.string.noah_game__safe_mail_current, email);
    }

    private String safeMail() {
        host.waitForPage(SecurityMailHomePage.class);
        return ((TextView) host.activity.findViewById(R.id.noah_game__safe_mail)).getText().toString();
    }

    /**
     * All three home entries open the address input, so each is expected to reach
     * SecurityMailInputPage.
     */
    private void entry(String title) {
        SdkJobHost.row(host.activity.findViewById(R.id.noah_game__safe_mail_items), R.id.noah_game__title, title).performClick();
        host.waitForPage(SecurityMailInputPage.class);
    }

    /** Types the address, then the code the server sent to it, and waits for the next page. */
    private void mailThenCode(String email, Class<?> next) {
        host.type(R.id.noah_game__mail_input, email);
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(SecurityCodePage.class);
        // lastCode is read only once the code page shows, after the send click.
        host.type(R.id.noah_game__inputbox_code, host.server.lastCode(email));
        host.click(R.id.noah_game__positive_button);
        host.waitForPage(next);
    }
}
