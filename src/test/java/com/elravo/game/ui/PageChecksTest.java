/*
 * Each test builds a PageHost for a flow scene, shows one page through its SceneInfo as the flow
 * would, enters a wrong value and taps. It then checks the toast, that the current scene is still
 * that page class, and that the ContentManager listener recorded no events. Some pages need state
 * first: a guest login, AccountInfoNode or CountryCodeNode run to completion, or server game
 * config changed before the host starts, since PageHost loads the config in its constructor. Each
 * test sets host, and the @After stops its server.
 */
package com.elravo.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.info.CountryCodeNode;
import com.elravo.game.flows.realname.AccountInfoNode;
import com.elravo.game.ui.account.reset.EmailResetPage;
import com.elravo.game.ui.login2.LoginItemFactory;
import com.elravo.game.ui.login2.MobileLoginView;
import com.elravo.game.ui.login2.QuickLoginPage;
import com.elravo.game.ui.realname.RealNameDialogs;
import com.elravo.game.ui.realname.RealNameInfo;
import com.elravo.game.ui.realname.RealNameVerifyPage;
import com.elravo.game.ui.region.BirthdayPage;
import com.elravo.game.ui.scene.MenuItem;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.security.SecurityMailInputPage;
import com.elravo.game.ui.security.SecurityMailItems;
import com.elravo.stubs.server.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checks pages make before they send anything, one per page group, each page shown the way
 * its flow shows it: the mistake gets the page's message and the page stays.
 */
@RunWith(RobolectricTestRunner.class)
public class PageChecksTest {
    private PageHost host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Three checks together: the toast equals the page's own message resource, the manager still
     * shows an instance of the page class, and no listener call leaked out; the events list is the
     * failure message, so a stray event is named.
     */
    private void assertStaysOn(Class<?> page, int message) {
        assertEquals(host.string(message), host.toast());
        assertTrue(page.isInstance(host.manager.currentScene.scene));
        assertTrue(host.events.toString(), host.events.isEmpty());
    }

    @Test
    public void loginHomeWaitsForConsentWhenTheGameHasProtocols() throws Exception {
        SdkServer server = new SdkServer();
        // Protocols are added to gameConfig before the PageHost is built, because the host loads
        // the config once, at construction.
        server.gameConfig.getJSONObject("login").put("protocols", new JSONArray()
                .put(new JSONObject().put("name", "Terms").put("url", "http://127.0.0.1/terms")));
        host = new PageHost(server, R.layout.noah_game__login, FlowScene.LOGIN);
        host.show(new SceneInfo(101, LoginItemFactory.createChannelItem(101, "login_home", null, null)));

        RecyclerView channels = host.view(R.id.noah_game__channels);
        // Without consent, tapping the first channel only shows the protocol warning and emits
        // nothing.
        host.click(channels.getChildAt(0));
        assertEquals(host.string(R.string.noah_game__protocol_warn), host.toast());
        assertTrue(host.events.isEmpty());

        ((CheckBox) host.view(R.id.noah_game__checkbox)).setChecked(true);
        // After consent the same tap gives exactly one event; by PageHost's format "action <scene>
        // <action> <loginType>", the prefix check covers the scene CHANNEL_LOGIN and leaves action
        // and login type unchecked.
        host.click(channels.getChildAt(0));
        assertEquals(1, host.events.size());
        assertTrue(host.events.get(0), host.events.get(0).startsWith("action CHANNEL_LOGIN"));
    }

    @Test
    public void quickAndMobileKeysOpenTheirOwnPages() throws Exception {
        SdkServer server = new SdkServer();
        // Mobile is switched on and given one country code as a [code, name] pair, "81" and
        // "Japan", before the host loads the config.
        server.setChannel("mobile", true);
        server.gameConfig.getJSONObject("account_type").getJSONObject("mobile")
                .put("country_codes", new JSONArray().put(new JSONArray().put("81").put("Japan")));
        host = new PageHost(server, R.layout.noah_game__login, FlowScene.LOGIN);
        host.show(new SceneInfo(103, LoginItemFactory.createChannelItem(103, "login_quick", "login_home", null)));
        assertTrue(host.manager.currentScene.scene instanceof QuickLoginPage);

        host.show(LoginItemFactory.createMobileLoginItem(null, null));
        assertTrue(host.manager.currentScene.scene instanceof MobileLoginView);
        // Next with no number entered keeps the page and shows the mobile hint.
        host.click(R.id.noah_game__mobile_next);
        assertStaysOn(MobileLoginView.class, R.string.noah_game__mobile_hint);
    }

    @Test
    public void bindPageOffersTheGuestsUnboundChannels() {
        host = new PageHost(new SdkServer(), R.layout.noah_game__user_center, FlowScene.USER_CENTER);
        // A new guest has no bound channel; the bind list is expected to show exactly one row,
        // marked with the go-bind status.
        host.loginAsGuest();

        host.show(new SceneInfo(0, new MenuItem("bind", "home", 0, "Bind account", 0, 2, "", "", "", "", "", true)));
        RecyclerView rows = host.view(R.id.noah_game__items);
        assertEquals(1, rows.getChildCount());
        TextView status = rows.getChildAt(0).findViewById(R.id.noah_game__bind_status);
        assertEquals(host.string(R.string.noah_game__go_bind), status.getText().toString());
        host.click(rows.getChildAt(0));
        // The whole list is compared as text; by PageHost's format this is one action event with
        // scene BIND_USER, action null and login type NOAH.
        assertEquals("[action BIND_USER null NOAH]", host.events.toString());
    }

    @Test
    public void realNameVerifyShowsTheServersRefusalOfAnIdNumber() {
        host = new PageHost(new SdkServer(), R.layout.noah_game__realname, FlowScene.REAL_NAME);
        host.loginAsGuest();
        // The account node runs before the page is shown, in the order the real-name flow uses.
        PageHost.run(new AccountInfoNode(new LifeCycleManager(), FlowScene.REAL_NAME));
        SceneInfo item = new SceneInfo(12, RealNameDialogs.createDialog("rn_verify", "", null));
        // item.result is set before show, repeating the dialog's scene REAL_NAME, id 12 and key
        // rn_verify.
        item.result = new RealNameInfo(FlowScene.REAL_NAME, 12, "rn_verify");
        host.show(item);
        host.type(R.id.noah_game__realname_name, "Player One");
        host.type(R.id.noah_game__realname_id, "123");
        host.click(R.id.noah_game__realname_positive);
        // The refusal comes from the server through a request, so the toast is polled for; its
        // text is the server's message, not a resource, which is why assertStaysOn is not used.
        PageHost.waitFor(() -> host.toast() != null);
        assertEquals("The ID number is not valid.", host.toast());
        assertTrue(host.manager.currentScene.scene instanceof RealNameVerifyPage);
        assertTrue(host.events.toString(), host.events.isEmpty());
    }

    @Test
    public void noahPasswordResetRefusesAMalformedEmail() {
        host = new PageHost(new SdkServer(), R.layout.noah_game__login, FlowScene.LOGIN);
        host.show(new SceneInfo(112, LoginItemFactory.createChannelItem(112, "reset_platform", "login_platform", null)));
        // The address is refused on the page itself: the check expects the format-error resource
        // and no events.
        host.type(R.id.noah_game__inputbox_account, "player@mail");
        host.click(R.id.noah_game__positive_button);
        assertStaysOn(EmailResetPage.class, R.string.noah_game__safe_mail_format_error);
    }

    @Test
    public void securityMailRefusesAMalformedEmail() {
        host = new PageHost(new SdkServer(), R.layout.noah_game__user_center, FlowScene.USER_CENTER);
        host.show(SecurityMailItems.createSettingEntry(host.activity, "security_email", null));
        host.type(R.id.noah_game__mail_input, "player.mail.com");
        host.click(R.id.noah_game__positive_button);
        assertStaysOn(SecurityMailInputPage.class, R.string.noah_game__safe_mail_format_error);
    }

    @Test
    public void birthdayRefusesAMonthThatDoesNotExist() {
        host = new PageHost(new SdkServer(), R.layout.noah_game__full_screen, FlowScene.LOGIN);
        PageHost.run(new CountryCodeNode(new LifeCycleManager(), FlowScene.LOGIN));
        host.show(new SceneInfo(0, new MenuItem("lvu_person_info", "", 0, "", 1, 2, "", "", "", "", "", true)));
        // Month 13 with a plausible year; the day field is left empty.
        host.type(R.id.noah_game__lvu_date_month, "13");
        host.type(R.id.noah_game__lvu_date_year, "1990");
        host.click(R.id.noah_game__positive_button);
        assertStaysOn(BirthdayPage.class, R.string.noah_game__lvu_date_tips);
    }
}
