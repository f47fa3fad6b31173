/*
 * Drives the floating ball end to end against an SdkServer started for each test.
 * SuspensionManager is initialised on a bare activity and fetches its menu config from the server.
 * The test then taps the ball, creates a guest through raw HTTP calls, and posts a LoginEvent to
 * see the menu fetched again with the user added. A second test points Config at the server with a
 * device id it never issued and checks the error that FloatingConfigRequest raises. Config and
 * SuspensionManager are singletons, so values one test sets, such as the host and device id, carry
 * into the next unless they are cleared.
 */
package com.elravo.suspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elravo.core.bus.EventBus;
import com.elravo.core.model.ApiCallException;
import com.elravo.core.model.ApiError;
import com.elravo.stubs.server.SdkServer;
import com.elravo.suspension.common.Config;
import com.elravo.suspension.floating.FloatingConfigRequest;
import com.elravo.suspension.overlay.MenuItem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The floating ball against the stand-in server: its host from updateConfig, a tap, the menu
 * entries by login status, the user-center action, and a refused config request.
 */
@RunWith(RobolectricTestRunner.class)
public class SuspensionManagerTest {

    /**
     * JUnit makes a new instance per test, so each test gets an empty server even though the SDK
     * singletons keep their state.
     */
    private final SdkServer server = new SdkServer();
    private String base;
    private Activity activity;

    @Before
    public void setUp() {
        // The base URL holds a new free port on every run, so URLs the menu is expected to carry
        // must be built from base rather than written out.
        base = server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 400 times at 25 ms each, about 10 s in total, and idles the main looper every
     * round so that main-thread work posted by background network calls gets to run; assertTrue
     * fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> types(List<MenuItem> items) {
        List<String> types = new ArrayList<>();
        for (MenuItem item : items) {
            types.add(item.type);
        }
        return types;
    }

    /**
     * Talks to the server directly, outside the SDK, to create the device and the user that the
     * login event then names; an error status makes getInputStream throw.
     */
    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void ballAppearsOpensTheMenuAndFollowsTheLoginStatus() throws Exception {
        final List<JSONObject> sent = new ArrayList<>();
        SuspensionManager manager = SuspensionManager.getInstance();
        // sent collects every JSON message the manager hands to the host, in order; the last
        // assertions read it by position.
        manager.init(activity, sent::add, "g1", "ch", "udid-1", "");
        // The server's floating config lists usercenter with status 1, then feedback and agreement
        // with status 0, all with URLs built from base.
        manager.updateConfig(base, "g1", "ch");

        final View content = activity.findViewById(android.R.id.content);
        await(() -> content.findViewById(R.id.noah_game__suspension_float_ball) != null);
        // Logged out: the user center (status 1) stays out of both lists.
        assertEquals(List.of("feedback", "agreement", "allservice"), types(Config.getInstance().getFoldDataList()));
        // The expand list lacks allservice, and the server's config never sends an allservice
        // entry, so the SDK adds it to the fold list on its own.
        assertEquals(List.of("feedback", "agreement"), types(Config.getInstance().getExpandDataList()));

        // A tap (no move) hides the ball and opens the menu window.
        View ball = content.findViewById(R.id.noah_game__suspension_float_ball);
        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp and the point (200, 200), leaving no movement or hold
        // time that could be read as a drag.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 200, 0));
        assertEquals(View.GONE, ball.getVisibility());
        assertTrue(Config.getInstance().getMainViewAttach());

        // A login event refetches with the user's token, and the user center joins the menu.
        String device = post("/api/devices/init", "uuid=u1&system_name=android")
                .getJSONObject("device").getString("id");
        // The guest login must name a device_id the server issued, so the device from
        // /api/devices/init is reused here.
        JSONObject user = post("/api/users/login/guest", "device_id=" + device).getJSONObject("user");
        // The event carries the new guest's id, device and token, which the refetch has to present
        // as a valid user_id/token pair or the server refuses it.
        EventBus.getInstance().post("LoginEvent", new JSONObject().put("method", "login")
                .put("user_id", user.getString("id")).put("device_id", device)
                .put("sdk_token", user.getString("token")));
        await(() -> types(Config.getInstance().getExpandDataList()).contains("usercenter"));
        List<MenuItem> fold = Config.getInstance().getFoldDataList();
        // usercenter comes first, following the server's entry order, and fold.get(0) below relies
        // on that position.
        assertEquals(List.of("usercenter", "feedback", "agreement", "allservice"), types(fold));

        // Its items ask the host for the user center and for a web page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Before this, the looper runs main-thread tasks scheduled up to one simulated second
        // ahead; fold.get(0) is the user center and fold.get(1) is feedback.
        fold.get(0).callback.onEvent();
        fold.get(1).callback.onEvent();
        // Reading indexes 0 and 1 assumes that nothing was sent earlier in the test and that each
        // callback sends exactly one message.
        assertEquals("presentUserCenter", sent.get(0).getString("methodId"));
        // The feedback entry hands back the exact URL the server configured, which includes this
        // run's port.
        assertEquals(base + "/web/feedback", sent.get(1).getString("url"));
    }

    @Test
    public void refusedConfigRequestThrowsTheServerError() {
        // This server is fresh and never issued D-unknown, so checkDevice refuses the request with
        // code 1003 before any menu is built.
        Config.getInstance().updateConfig(base, "g1", "ch");
        // Supplies the unregistered device id that the request then sends.
        Config.getInstance().fetch(activity, "D-unknown", "", "");
        try {
            // fetch runs on the test thread, so the server's refusal surfaces here as an
            // ApiCallException instead of through a callback.
            new FloatingConfigRequest().fetch();
            fail("no ApiCallException");
        } catch (ApiCallException e) {
            ApiError error = e.getError();
            // Code 1003 is expected to count as a logout error while keeping its raw code and the
            // server's message.
            assertTrue(error.isLogout());
            assertEquals(SdkServer.CODE_DEVICE_INVALID, error.getApiCode());
            assertEquals("This device is not registered. Please try again.", error.getReason());
        } finally {
            // Clears the singleton's device id so that later tests do not send D-unknown.
            Config.getInstance().setDeviceId(null);
        }
    }
}
