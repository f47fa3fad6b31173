/*
 * Runs GameActivity end to end under Robolectric against a local SdkServer. startGame resets the
 * static SDK singletons, points every service prop at the server, launches the activity and waits
 * for "finishInit 0". Each test then drives one SDK job and polls with waitFor, which idles the
 * main looper between checks. The polls look for an event text, a started SDK page, a dialog, or
 * state on the server. loginAsGuest builds the started login page, finds the guest entry by its
 * label and clicks it; nextPage, text, clickable and button read intents and view trees for the
 * assertions.
 */
package com.elravo.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.advertSdk.base.AdvertMgr;
import com.elravo.core.others.ApiLock;
import com.elravo.game.NoahGameActivity;
import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SdkBase;
import com.elravo.stubs.server.SdkServer;
import com.elravo.suspension.common.Config;
import com.elravo.suspension.overlay.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The example game against the stand-in server: each job the game drives through SdkMgr.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

    private SdkServer server;
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void startGame() throws Exception {
        // The floating menu's first request goes to its built-in host, which this machine can't
        // reach: background tasks run side by side so the later requests don't wait for its time-out.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // The SDK's singletons are static: the floating menu starts without an earlier test's user.
        Config.getInstance().setDeviceId(null);
        Config.getInstance().setUserId(null);
        Config.getInstance().setToken(null);
        // ApiLock is static too: the refresh test locks it and never unlocks, so each test starts
        // by unlocking.
        ApiLock.unLock();
        server = new SdkServer();
        String base = server.start();
        // Each service URL is pointed at a path on the local server.
        JSONObject props = new JSONObject()
                .put("DOMAIN", base)
                .put("COMPACT_URL", base + "/protocol/latest_v51.json")
                .put("UNISDK_JF_GAS3_URL", base + "/gas")
                .put("SDK_WHO_REQ_URL", base + "/aim")
                .put("JF_CLIENT_LOG_URL", base + "/log/clientlog")
                .put("JF_OPEN_LOG_URL", base + "/log/open_log")
                .put("JF_PAY_LOG_URL", base + "/log/pay_log")
                .put("SDK_DETECT_URL", base + "/log/detect")
                .put("SDC_DEVICE_INFO_URL", base + "/log/device_info")
                .put("UNISDK_DRPF_URL", base + "/log/drpf");
        Intent intent = new Intent().putExtra(GameActivity.EXTRA_PROPS, props.toString());
        // setup() runs the activity through onCreate and onResume, so ntInit has already been
        // called when the wait starts.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        game = controller.get();
        waitFor(event("finishInit 0"));
    }

    @After
    public void stopGame() {
        // Drives the activity through pause, stop and destroy before the server is stopped.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void initInitialisesEveryChannel() {
        // After init, the child channel map is expected to hold exactly these five names.
        assertEquals(new HashSet<String>(Arrays.asList("protocol", "ngadvert", "channel_ngplugin", "channel_suspension",
                "channel_pay")), ((SdkBase) game.sdk).getSdkInstMap().keySet());
        assertTrue(game.sdk.hasFeature("FEATURE_HAS_MANAGER"));
        assertEquals("example-game", Config.getInstance().getGameId());
    }

    /**
     * The example run: init, the login page (saved to target/example-game-login.png), a guest
     * login. The game prints each callback as it comes.
     */
    @Test
    public void loginPageGuestLoginEndsInLoginDone() throws Exception {
        loginAsGuest(new File("target/example-game-login.png"));
        // A guest UIN is expected to begin with U, and the session to be non-empty.
        assertTrue(game.sdk.getPropStr("UIN").startsWith("U"));
        assertTrue(game.sdk.getPropStr("SESSION").length() > 0);
    }

    @Test
    public void openManagerOpensTheUserCenter() throws Exception {
        loginAsGuest();
        game.sdk.ntOpenManager();
        // nextPage waits for the page the SDK started and checks it is NoahGameActivity; the kind
        // is read from its launch_type extra.
        assertEquals(2, nextPage().getIntExtra("launch_type", 0));
    }

    @Test
    public void logoutLogsOut() throws Exception {
        loginAsGuest();
        game.sdk.ntLogout();
        waitFor(event("logoutDone 0"));
    }

    @Test
    public void checkOrderEndsUnpaid() throws Exception {
        loginAsGuest();
        game.sdk.ntCheckOrder(new OrderInfo("gem_60"));
        // Returns the first orderCheckDone event, or null to keep waiting.
        String done = waitFor(new Callable<String>() {
            @Override
            public String call() {
                for (String e : game.events) {
                    if (e.startsWith("orderCheckDone")) {
                        return e;
                    }
                }
                return null;
            }
        });
        // The server-made id is SN followed by digits, and status 0 since nothing was paid.
        assertTrue(done, done.matches("orderCheckDone SN\\d+ status=0"));
    }

    @Test
    public void refreshUserThatFailsStillAnswersTheGame() throws Exception {
        loginAsGuest();
        // another SDK call is starting, so the refresh fails at once
        ApiLock.lock();
        game.sdk.ntExtendFunc("{\"methodId\":\"refreshUser\"}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String e : game.events) {
                    // The game must still get an answer through onExtendFuncCall that names
                    // refreshUser and carries respCode 0.
                    if (e.startsWith("onExtendFuncCall") && e.contains("refreshUser") && e.contains("\"respCode\":0")) {
                        return true;
                    }
                }
                return null;
            }
        });
    }

    @Test
    public void upLoadUserInfoUploadsTheRole() throws Exception {
        loginAsGuest();
        // Role props are set just before the upload; the server is then polled for role-7 under
        // this user's UIN.
        game.sdk.setPropStr("USERINFO_UID", "role-7");
        game.sdk.setPropStr("USERINFO_NAME", "Hero");
        game.sdk.setPropStr("USERINFO_GRADE", "12");
        game.sdk.setPropStr("USERINFO_HOSTID", "1");
        game.sdk.ntUpLoadUserInfo();
        final String uid = game.sdk.getPropStr("UIN");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // null keeps waitFor looping until the server has stored role-7 for this uid.
                return server.roles(uid).containsKey("role-7") ? true : null;
            }
        });
    }

    @Test
    public void extendFuncPresentUserCenterAndOpenWebViewOpenTheirPages() throws Exception {
        loginAsGuest();
        game.sdk.ntExtendFunc("{\"methodId\":\"presentUserCenter\",\"key\":\"user_center\"}");
        assertEquals(2, nextPage().getIntExtra("launch_type", 0));
        // The page URL is on the local server, and the started intent is expected to carry it
        // unchanged as web_url, with launch_type 4.
        game.sdk.ntExtendFunc("{\"methodId\":\"openWebView\",\"url\":\"" + server.baseUrl() + "/web/feedback\"}");
        Intent web = nextPage();
        assertEquals(4, web.getIntExtra("launch_type", 0));
        assertEquals(server.baseUrl() + "/web/feedback", web.getStringExtra("web_url"));
    }

    @Test
    public void floatingBallAppearsAfterInitAndItsUserCenterItemOpensTheUserCenter() throws Exception {
        // Waits for the floating ball view to be added to the game's window after init.
        waitFor(new Callable<View>() {
            @Override
            public View call() {
                return game.findViewById(com.elravo.suspension.R.id.noah_game__suspension_float_ball);
            }
        });
        // The user center is listed for a logged-in user only.
        loginAsGuest();
        MenuItem userCenter = waitFor(new Callable<MenuItem>() {
            @Override
            public MenuItem call() {
                for (MenuItem item : Config.getInstance().getFoldDataList()) {
                    if ("usercenter".equals(item.type)) {
                        return item;
                    }
                }
                return null;
            }
        });
        // Past the menu's click debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fires the item's callback directly rather than through a view click.
        userCenter.callback.onEvent();
        assertEquals(2, nextPage().getIntExtra("launch_type", 0));
    }

    @Test
    public void protocolDialogShowsAndAcceptingIsRemembered() throws Exception {
        game.sdk.ntShowCompactView(false);
        Dialog dialog = waitFor(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() ? d : null;
            }
        });
        // The dialog text is gathered from every TextView under its decor view.
        assertTrue(text(dialog.getWindow().getDecorView()).contains("Protocol base, version 1."));
        // Accepting is expected to report protocol finish code 1.
        button(dialog.getWindow().getDecorView(), "Accept").performClick();
        waitFor(event("onProtocolFinish 1"));

        // Asked again after accepting, the SDK is expected to answer 3 without a new dialog, so
        // the latest dialog is still the first one.
        game.sdk.ntShowCompactView(false);
        waitFor(event("onProtocolFinish 3"));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adEventReachesTheAdService() throws Exception {
        // The expected record is one string: the event, the ad channel, then the remaining field
        // level:3 as JSON.
        game.sdk.ntExtendFunc("{\"methodId\":\"trackCustomEvent\",\"event\":\"level_up\",\"ad_channel\":\"adjust\",\"level\":3}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdvertMgr.getInst().tracked().contains("level_up adjust {\"level\":3}") ? true : null;
            }
        });
    }

    private void loginAsGuest() throws Exception {
        loginAsGuest(null);
    }

    /** ntLogin (called by the game after init) opens the login page; its guest entry logs in. */
    private void loginAsGuest(File png) throws Exception {
        // Robolectric only records started activities. The login page ntLogin asked for is
        // therefore built here from that intent.
        NoahGameActivity page = Robolectric.buildActivity(NoahGameActivity.class, nextPage()).setup().get();
        // The guest entry is matched by the page's own string resource, so the test follows its
        // localised label.
        final String guest = page.getString(com.elravo.game.R.string.noah_game__guest);
        final NoahGameActivity shown = page;
        // The channel list fills in later, so the poll goes on until a clickable view with the
        // guest label shows.
        View entry = waitFor(new Callable<View>() {
            @Override
            public View call() {
                View channels = shown.findViewById(com.elravo.game.R.id.noah_game__channels);
                return channels == null ? null : clickable(channels, guest);
            }
        });
        if (png != null) {
            View screen = page.getWindow().getDecorView();
            // Drawing to a bitmap relies on the class-level GraphicsMode NATIVE; the bitmap takes
            // the decor view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream os = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("game: login page saved to " + png.getAbsolutePath());
        }
        entry.performClick();
        // Login counts as done only once the game logs loginDone 0; any other code keeps waiting
        // until the time-out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String e : game.events) {
                    if (e.startsWith("loginDone 0")) {
                        return true;
                    }
                }
                return null;
            }
        });
    }

    /** The next SDK page the game was asked to start. */
    private Intent nextPage() throws Exception {
        Intent intent = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                // getNextStartedActivity removes the intent it returns, so each call yields a
                // later page, or null while none is queued.
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        });
        // Every SDK page is expected to be NoahGameActivity.
        assertEquals(NoahGameActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Callable<Boolean> event(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Gives true or null, never false, because waitFor stops on any non-null value.
                return game.events.contains(text) ? true : null;
            }
        };
    }

    /** Runs the main looper until the condition gives a value; the servers answer on their own threads. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        // A 15 s budget, checked after each round, so the condition gets one last look past the
        // deadline.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles the main looper so callbacks posted from the server threads run before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeps 20 ms between rounds to give the background threads time.
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first: a view's own text comes before its children's. Button is a TextView, so button
     * labels are included.
     */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The first clickable view at or above the shown text label. */
    static View clickable(View view, String label) {
        // Hidden subtrees are skipped entirely, so a matching label under a non-visible parent is
        // never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the view's CharSequence text, which may be styled, with the plain
        // label.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            // Climbs from the label through its parents and returns the first clickable one, which
            // may be the label itself.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Button button(View view, String label) {
        // Exact label match only, with no trimming or case folding; the first match in depth-first
        // order wins.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
