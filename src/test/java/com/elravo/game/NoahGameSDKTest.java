/*
 * Drives NoahGameSDK's public calls from a game activity, through the NoahGameActivity it
 * launches, and back to the game's callbacks, against a local account server. The SDK only queues
 * an intent. runStarted checks that intent and builds the activity with Robolectric, and waitFor
 * idles the main looper until a callback has fired, since server calls finish off the main thread.
 * Result records the last user, failure code and logout, so the assertions can read them after a
 * wait.
 */
package com.elravo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.others.ApiLock;
import com.elravo.game.flows.FlowScene;
import com.elravo.stubs.server.SdkServer;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The public jobs of NoahGameSDK, from the game's call through NoahGameActivity and its flows to
 * the callback, against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahGameSDKTest {

    /**
     * Created per test and given a host in sdk(), then stopped in tearDown.
     */
    private SdkServer server;
    /**
     * A plain activity playing the game's part. The SDK starts its own activity from it, and the
     * test reads that start from its shadow.
     */
    private Activity game;

    @Before
    public void setUp() {
        // ApiLock and the SDK's singletons are static; each test starts on its own server, so the
        // changed host resets the session state the way a new GameOptions does.
        ApiLock.unLock();
        server = new SdkServer();
        // setup() drives the activity to resumed, so it can start activities.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NoahGameSDK sdk(boolean loginPage) {
        // loginPage turns permission requests on or off. On shows the channel page, as in
        // loginShowsTheChannelsAndGuestLogsIn; off lets loginAsGuest finish without it.
        GameOptions options = new GameOptions("g1", "test").setHost(server.start()).setRequestPermission(loginPage);
        return new NoahGameSDK(game, "device-1", options);
    }

    /** Runs the activity the SDK just started, the way the system would. */
    private Activity runStarted(int launchType) {
        // Takes the next intent from the game's queue of started activities, so every SDK call
        // that launches must be matched by one runStarted.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(NoahGameActivity.class.getName(), intent.getComponent().getClassName());
        // launch_type selects the flow NoahGameActivity runs. These tests expect 1 for login and
        // 29 for auto login and refresh.
        assertEquals(launchType, intent.getIntExtra("launch_type", -1));
        // Building with the same intent runs the activity's creation and the flow it starts.
        return Robolectric.buildActivity(NoahGameActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) {
        // Each wait is bounded by 15 seconds of wall time, so a missing callback fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs main-looper work posted by background threads, including the SDK's
            // callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A depth-first search that returns the first TextView whose whole text equals the string, or
     * null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in as a guest without the login page (permission requests off). */
    private User loginAsGuest(NoahGameSDK sdk) {
        Result result = new Result();
        sdk.login(result);
        runStarted(1);
        // A user means success and any non-zero code means failure. Either ends the wait, and the
        // assertion tells them apart.
        waitFor(() -> result.user != null || result.code != 0);
        assertEquals(0, result.code);
        return result.user;
    }

    @Test
    public void loginShowsTheChannelsAndGuestLogsIn() {
        NoahGameSDK sdk = sdk(true);
        Result result = new Result();
        sdk.login(result);
        Activity page = runStarted(1);

        // The guest label comes from the resources, so the test does not depend on the device
        // language.
        String guest = page.getString(R.string.noah_game__guest);
        AtomicReference<View> button = new AtomicReference<>();
        // The channel list fills after the page loads, so the search repeats until the guest entry
        // appears.
        waitFor(() -> {
            RecyclerView channels = page.findViewById(R.id.noah_game__channels);
            button.set(channels == null ? null : findText(channels, guest));
            return button.get() != null;
        });
        ((View) button.get().getParent()).performClick();

        waitFor(() -> result.user != null || result.code != 0);
        assertEquals(0, result.code);
        assertFalse(result.user.uid.isEmpty());
        assertEquals(User.LOGIN_TYPE_GUEST, result.user.loginType);
        // A successful login finishes the SDK's page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void secondLoginWhileOneRunsGetsBusy() {
        NoahGameSDK sdk = sdk(false);
        sdk.login(new Result());
        Result second = new Result();
        // The first login was never run, so it is still pending and the second gets ERR_CANCEL
        // straight away, before any wait.
        sdk.login(second);
        assertEquals(LoginCallback.ERR_CANCEL, second.code);
    }

    @Test
    public void autoLoginAndRefreshUseTheStoredToken() throws Exception {
        NoahGameSDK sdk = sdk(false);
        // The guest login stores a token for the later auto login and refresh to find.
        User first = loginAsGuest(sdk);

        Result auto = new Result();
        sdk.autoLogin(auto);
        // Auto login and refresh both start the activity with launch type 29.
        runStarted(29);
        waitFor(() -> auto.user != null || auto.code != 0);
        assertEquals(0, auto.code);
        // The same uid shows that the stored account was used.
        assertEquals(first.uid, auto.user.uid);

        AtomicReference<User> refreshed = new AtomicReference<>();
        // onFailure and onLogout throw, so any outcome other than onSuccess fails the test.
        sdk.refresh(new RefreshCallback() {
            public void onSuccess(User user) {
                refreshed.set(user);
            }

            public void onFailure() {
                throw new AssertionError("refresh failed");
            }

            public void onLogout() {
                throw new AssertionError("refresh logged out");
            }
        });
        runStarted(29);
        waitFor(() -> refreshed.get() != null);
        assertEquals(first.uid, refreshed.get().uid);
    }

    @Test
    public void autoLoginWithNoStoredAccountFails() throws Exception {
        NoahGameSDK sdk = sdk(false);
        Result result = new Result();
        sdk.autoLogin(result);
        runStarted(29);
        waitFor(() -> result.user != null || result.code != 0);
        // With no stored account, auto login ends in ERR_LOGIN_FAILED.
        assertEquals(LoginCallback.ERR_LOGIN_FAILED, result.code);
    }

    @Test
    public void refusedCallsReleaseTheLock() {
        NoahGameSDK sdk = sdk(false);
        int[] refill = new int[1];
        sdk.refillRealName(false, new RealNameCallback() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
                refill[0] = code;
            }
        });
        // Before any login, refillRealName is refused with 10005, reported before the call
        // returns.
        assertEquals(10005, refill[0]);
        Result migrate = new Result();
        sdk.generateMigrateCode(migrate);
        // generateMigrateCode is likewise refused at once with ERR_REQUIRE_LOGIN.
        assertEquals(LoginCallback.ERR_REQUIRE_LOGIN, migrate.code);
        // This login can succeed only if neither refusal left ApiLock held.
        loginAsGuest(sdk);
    }

    @Test
    public void shouldAutoLoginIsFalseOnAFreshInstallAndTrueAfterALogin() throws Exception {
        NoahGameSDK sdk = sdk(false);
        AtomicReference<Boolean> answer = new AtomicReference<>();
        // The answer arrives asynchronously, so the test waits until the reference is set.
        sdk.shouldAutoLogin(answer::set);
        waitFor(() -> answer.get() != null);
        assertFalse(answer.get());

        loginAsGuest(sdk);
        // Reset so that the wait below sees the second answer and not the first.
        answer.set(null);
        sdk.shouldAutoLogin(answer::set);
        waitFor(() -> answer.get() != null);
        assertTrue(answer.get());
    }

    @Test
    public void logoutReachesOnLogout() {
        NoahGameSDK sdk = sdk(false);
        loginAsGuest(sdk);
        Result result = new Result();
        sdk.logout(result);
        // Logout reports only through onLogout, so the wait ends when its flag is set.
        waitFor(() -> result.loggedOut);
    }

    @Test
    public void loginWithTheServerDownFailsWithTheNetworkCode() {
        NoahGameSDK sdk = sdk(false);
        // Stopping the server before login makes the request fail when it tries to connect.
        server.stop();
        Result result = new Result();
        sdk.login(result);
        runStarted(1);
        // The failure waits for the user to confirm its alert.
        waitFor(() -> {
            Dialog alert = ShadowDialog.getLatestDialog();
            if (alert != null && alert.isShowing()) {
                // The confirm button is found by its label inside the dialog's view tree.
                findText(alert.getWindow().getDecorView(), game.getString(R.string.noah_game__confirm_sure)).performClick();
            }
            return result.code != 0;
        });
        // The network code is checked only after the wait, which can end only once the callback
        // has set a code.
        assertEquals(LoginCallback.ERR_NETWORK, result.code);
    }

    @Test
    public void openRealNameLaunchesTheRealNameFlowWithItsScene() {
        NoahGameSDK sdk = sdk(false);
        loginAsGuest(sdk);
        sdk.openRealName(true, null, new RealNameCallback() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
                throw new AssertionError("openRealName failed: " + code);
            }
        });
        // The test only reads the started intent; the real-name activity is never run.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // FlowManager starts RealNameFlow for launch type 5; the scene code names one scene only.
        assertEquals(5, intent.getIntExtra("launch_type", -1));
        // The scene code travels under the extra "secne". Passing true as the first argument gives
        // the forced scene.
        assertEquals(FlowScene.REAL_NAME_FORCE, FlowScene.fromCode(intent.getIntExtra("secne", -1)));
        // Checks that fromCode also maps the plain real-name scene back to itself.
        assertEquals(FlowScene.REAL_NAME, FlowScene.fromCode(FlowScene.REAL_NAME.code));
    }

    /**
     * A LoginCallback that records outcomes in plain fields, read by the test thread after waitFor
     * has idled the looper. code stays 0 until a failure, so 0 means no failure yet.
     */
    static final class Result implements LoginCallback {
        User user;
        int code;
        boolean loggedOut;

        public void onDialogFinish(User user) {
        }

        public void onFailure(int res, String reason, int which) {
            // Only the result code is kept. The reason and which arguments are dropped.
            code = res;
        }

        public void onLogout() {
            loggedOut = true;
        }

        public void onRealNameChanged(int type) {
        }

        public void onSuccess(User user) {
            // Set only on success, so a non-null user ends the waits that check it.
            this.user = user;
        }
    }
}
