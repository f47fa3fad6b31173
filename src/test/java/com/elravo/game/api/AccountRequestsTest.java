/*
 * Drives the SDK's account requests end to end against an SdkServer started for each test, with
 * SdkContext pointed at that server's host. Each request goes through fetchAsync in run, which
 * idles Robolectric's main looper until the callback fires. succeed and fail then return the
 * outcome as data or as an ApiError. Most tests start with a guest login, and the LoginInfo that
 * StoreManager stores supplies the uid and token for the later requests. StoreManager's state
 * therefore carries from one request to the next within a test, and the tests check both the
 * returned beans and what StoreManager holds afterwards.
 */
package com.elravo.game.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.GameOptions;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.stubs.server.SdkServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account requests, as the SDK sends them, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    /**
     * Created anew in setUp and stopped in tearDown.
     */
    private SdkServer server;

    @Before
    public void setUp() {
        server = new SdkServer();
        // start returns the host the SDK must call, so the server has to be running before init
        // below.
        String host = server.start();
        // A set-up Robolectric activity supplies the Activity that SdkContext.init takes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every request in these tests resolves against this host, except in
        // aDeadPortGivesTheNetworkError, which overwrites it in the settings.
        SdkContext.getInstance().init(activity, "udid-test", new GameOptions("g1", "").setHost(host));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deviceInitThenGameConfig() {
        // fetch returns the config directly, with no callback or looper idling, and its
        // preparation registers the device first.
        GameConfig config = (GameConfig) new GameConfigRequest().fetch();

        // prepareFetch registered the device first and stored its id
        assertFalse(TextUtils.isEmpty(StoreManager.getInstance().loadUserInfo().userId));
        assertTrue(config.channelsByType.get(LoginType.GUEST).enabled);
        assertTrue(config.apiLogout);
        // The server list in the response holds exactly the base URL of the server this test
        // started.
        assertEquals(Arrays.asList(server.baseUrl()), config.serverList.domains);
    }

    @Test
    public void guestLoginThenTokenLoginWithItsToken() {
        // The guest login both returns the account and writes it into StoreManager, which the next
        // lines read back.
        UserAccountInfo guest = (UserAccountInfo) succeed(guestLogin());
        LoginInfo stored = StoreManager.getInstance().loadAccount();
        assertEquals(guest.userId, stored.uid);
        assertEquals(guest.accessToken, stored.token);
        // the user info fetched after the login names the guest account
        assertEquals(guest.account, stored.nickname);

        // A second login by TOKEN with the uid and token just stored must resolve to the same
        // user.
        UserAccountInfo again = (UserAccountInfo) succeed(tokenLogin(stored.uid, stored.token));
        assertEquals(guest.userId, again.userId);
        // the new session replaces the stored one
        assertFalse(again.loginToken.equals(guest.loginToken));
        assertEquals(again.loginToken, StoreManager.getInstance().loadAccount().sessionKey);
    }

    @Test
    public void userInfoAndUnbindFollowTheServersBindings() {
        succeed(guestLogin());
        LoginInfo user = StoreManager.getInstance().loadAccount();
        // Binds a Google account to the guest in the BIND_USER scene; the bind_user_* params name
        // the account it binds to.
        succeed(new LoginQuest(LoginType.GOOGLE, null, FlowScene.BIND_USER).addParams(
                params("auth_code", "c1", "bind_user_id", user.uid, "bind_user_token", user.token)));

        AccountBindings bindings = (AccountBindings) succeed(
                new UserInfoRequest(user.uid, user.token, FlowScene.LOGIN));
        // Order matters: the guest type comes first, then the newly bound one.
        assertEquals(Arrays.asList(LoginType.GUEST, LoginType.GOOGLE), bindings.boundTypes);

        // Unbinding takes the type's code rather than the LoginType, and answers with the login
        // types that are left.
        LoginOption left = (LoginOption) succeed(
                new UnbindAccountRequest(user.uid, user.token, LoginType.GOOGLE.code));
        assertEquals(Arrays.asList(LoginType.GUEST), left.loginTypes);
        // The stored account's available types follow the unbind answer.
        assertEquals(Arrays.asList(LoginType.GUEST),
                StoreManager.getInstance().loadAccount().availableTypes);
    }

    @Test
    public void rolesUploadReachesTheAccount() {
        succeed(guestLogin());
        LoginInfo user = StoreManager.getInstance().loadAccount();
        // The role is a JSON string that must come back from the server unchanged under its role
        // id.
        String role = "{\"name\":\"Knight\",\"level\":3}";

        succeed(new RolesRequest(user.uid, user.token, "r1", role));

        // Read back from the server by uid and role id, so the exact string sent must have
        // arrived.
        assertEquals(role, server.roles(user.uid).get("r1"));
    }

    @Test
    public void aRejectedTokenLogsTheStoredAccountOut() {
        succeed(guestLogin());
        String uid = StoreManager.getInstance().loadAccount().uid;

        // A token the server does not accept for this uid; fail asserts that the request ends in
        // onError.
        ApiError error = fail(tokenLogin(uid, "not-the-token"));

        // A rejected token is flagged as a logout with a reason, and the stored account is then
        // marked logged out with its token dropped.
        assertTrue(error.isLogout());
        assertFalse(TextUtils.isEmpty(error.getReason()));
        LoginInfo stored = StoreManager.getInstance().loadAccount();
        assertTrue(stored.hasLoggedOut);
        assertNull(stored.token);
    }

    @Test
    public void aClearedGuestAccountNameStaysClearedAfterARestart() {
        succeed(guestLogin());
        String name = StoreManager.getInstance().loadAccountDetail().account;
        assertFalse(TextUtils.isEmpty(name));

        // clearInstance drops the singleton, so getInstance below builds a new StoreManager from
        // what was saved, as after a restart, and its detail must hold no account name.
        StoreManager.getInstance().saveAccountKey(name);
        StoreManager.clearInstance();
        assertNull(StoreManager.getInstance().loadAccountDetail().account);
    }

    @Test
    public void aDeadPortGivesTheNetworkError() throws Exception {
        // Binding port 0 lets the OS pick a free port, and closing the socket at once leaves a
        // port with nothing listening on it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // Points the settings at that port, so the request finds no server.
        SdkContext.getSettings().host = "http://127.0.0.1:" + port;

        ApiError error = fail(new GameConfigRequest());

        // fail has already checked that the callback's code matches the ApiError's own; here that
        // code must be 10004.
        assertEquals(10004, error.getCode());
    }

    private static LoginQuest guestLogin() {
        // The guest login sends an empty account parameter.
        return new LoginQuest(LoginType.GUEST, null, FlowScene.LOGIN).addParams(params("account", ""));
    }

    private static LoginQuest tokenLogin(String uid, String token) {
        return new LoginQuest(LoginType.TOKEN, uid, FlowScene.LOGIN)
                .addParams(params("user_id", uid, "token", token));
    }

    /**
     * Takes names and values alternately, so it needs an even count: params("a", "1", "b", "2")
     * gives a=1 and b=2.
     */
    private static ArrayList<KeyValuePair> params(String... nameValues) {
        ArrayList<KeyValuePair> list = new ArrayList<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            list.add(new KeyValuePair(nameValues[i], nameValues[i + 1]));
        }
        return list;
    }

    private static Object succeed(CallbackQuest quest) {
        Object[] outcome = run(quest);
        // Any error fails the test and reports its code; otherwise the data goes back to the
        // caller, even when it is null.
        if (outcome[1] != null) {
            throw new AssertionError("request failed: " + ((ApiError) outcome[1]).getCode());
        }
        return outcome[0];
    }

    private static ApiError fail(CallbackQuest quest) {
        Object[] outcome = run(quest);
        assertTrue("request succeeded", outcome[1] != null);
        // The code passed to onError must equal the one inside the ApiError.
        assertEquals(((ApiError) outcome[1]).getCode(), ((Integer) outcome[2]).intValue());
        return (ApiError) outcome[1];
    }

    /** fetchAsync, then the main looper until the callback has run: {data, error, code}. */
    private static Object[] run(CallbackQuest quest) {
        // Slot 0 holds the data, 1 the error, 2 the code and 3 a done flag; the flag lets a null
        // result from onSuccess still end the wait.
        final Object[] outcome = new Object[4];
        quest.fetchAsync(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                outcome[0] = data;
                outcome[3] = true;
            }

            @Override
            public void onError(int code, ApiError error) {
                outcome[1] = error;
                outcome[2] = code;
                outcome[3] = true;
            }
        });
        // Waits up to 20 seconds; each pass runs what has been posted to the main looper, then
        // sleeps 5 ms so the request can answer.
        long end = System.currentTimeMillis() + 20000;
        while (outcome[3] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails with "no answer" if the 20 seconds run out before either callback method runs.
        assertTrue("no answer", outcome[3] != null);
        return outcome;
    }
}
