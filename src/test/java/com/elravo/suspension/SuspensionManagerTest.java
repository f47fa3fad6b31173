/*
 * Runs SuspensionManager and its shared Config singleton against a started SdkServer, polling the
 * main looper until the ball view appears. The tests then drive the ball with touch events, login
 * events on the EventBus, and direct HTTP calls to the server. Config is one instance across
 * tests, so the refused-request test clears the device id it sets in a finally block. Each test
 * builds fresh activities.
 */
package com.elravo.suspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The floating ball against the stand-in server: its host from updateConfig, a tap, the menu
 * entries by login status, the user-center action, and a refused config request.
 */
@RunWith(RobolectricTestRunner.class)
public class SuspensionManagerTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private final SdkServer server = new SdkServer();
    private String base;
    private Activity activity;

    @Before
    public void setUp() {
        // start returns the base URL that both the kit and post() talk to.
        base = server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 × 25 ms, about 10 s, idling the main looper each round so posted UI work
        // runs; the final assert reports a timeout.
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
     * Posts a form body and parses the whole reply as JSON. The \A delimiter makes next() read the
     * stream to its end.
     */
    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the body written below.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Starts the kit on the activity against the stand-in server and waits for its ball. */
    private View showBall(Activity shown, SuspensionSendCallback callback) throws InterruptedException {
        SuspensionManager manager = SuspensionManager.getInstance();
        manager.init(shown, callback, "g1", "ch", "udid-1", "");
        manager.updateConfig(base, "g1", "ch");
        final View content = shown.findViewById(android.R.id.content);
        // Waits until the ball view shows up in the activity's content view.
        await(() -> content.findViewById(R.id.noah_game__suspension_float_ball) != null);
        return content.findViewById(R.id.noah_game__suspension_float_ball);
    }

    /** A tap (no move) hides the ball and opens the menu window. */
    private static void tap(View ball) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point, with no move in between, count as a tap.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 200, 0));
        // The ball hides as the menu opens.
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void ballAppearsOpensTheMenuAndFollowsTheLoginStatus() throws Exception {
        final List<JSONObject> sent = new ArrayList<>();
        // sent::add records each JSON message the kit hands the host, in order.
        View ball = showBall(activity, sent::add);
        // Logged out: the user center (status 1) stays out of both lists.
        assertEquals(List.of("feedback", "agreement", "allservice"), types(Config.getInstance().getFoldDataList()));
        // The expand list is the fold list without allservice.
        assertEquals(List.of("feedback", "agreement"), types(Config.getInstance().getExpandDataList()));

        tap(ball);
        // After the tap the menu window counts as attached.
        assertTrue(Config.getInstance().getMainViewAttach());

        // A login event refetches with the user's token, and the user center joins the menu.
        String device = post("/api/devices/init", "uuid=u1&system_name=android")
                .getJSONObject("device").getString("id");
        JSONObject user = post("/api/users/login/guest", "device_id=" + device).getJSONObject("user");
        EventBus.getInstance().post("LoginEvent", new JSONObject().put("method", "login")
                .put("user_id", user.getString("id")).put("device_id", device)
                .put("sdk_token", user.getString("token")));
        // The refetch runs asynchronously, so the test waits until usercenter appears.
        await(() -> types(Config.getInstance().getExpandDataList()).contains("usercenter"));
        List<MenuItem> fold = Config.getInstance().getFoldDataList();
        // Once logged in, the user center comes first in the fold list.
        assertEquals(List.of("usercenter", "feedback", "agreement", "allservice"), types(fold));

        // Its items ask the host for the user center and for a web page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fold.get(0).callback.onEvent();
        fold.get(1).callback.onEvent();
        // The first item asks the host for presentUserCenter; the second sends the feedback page's
        // URL under the server's base.
        assertEquals("presentUserCenter", sent.get(0).getString("methodId"));
        assertEquals(base + "/web/feedback", sent.get(1).getString("url"));
    }

    @Test
    public void aRecreatedActivityGetsItsOwnBallAndMenu() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        SensorManager sensors = (SensorManager) first.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // A shadow accelerometer is registered, so the menu has a sensor to listen to; after the
        // tap exactly one listener is expected.
        shadowOf(sensors).addSensor(accelerometer);
        tap(showBall(first.get(), json -> { }));
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // The activity is recreated with the menu open: the old one stops listening to rotation.
        first.destroy();
        // A sensor event after destroy is sent, and the listener list must then be empty.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 9.8f, 0f}).setTimestamp(1).build());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // The new activity's ball opens the new menu, though the old one still counts as open.
        assertTrue(Config.getInstance().getMainViewAttach());
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        tap(showBall(second, json -> { }));
        int menus = 0;
        // Counts windows of the second activity that hold the menu's recycler view. Exactly one
        // means the new ball opened a menu in its own window without adding a second copy.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(second.getWindowManager())).getViews()) {
            if (window.getContext() == second && window.findViewById(R.id.noah_game__suspension_menu_recycler_view) != null) {
                menus++;
            }
        }
        assertEquals(1, menus);
    }

    @Test
    public void refusedConfigRequestThrowsTheServerError() {
        Config.getInstance().updateConfig(base, "g1", "ch");
        // Fetches with the unknown device id D-unknown, so the next config request is refused.
        Config.getInstance().fetch(activity, "D-unknown", "", "");
        try {
            // fetch() runs on the test thread and must throw rather than return.
            new FloatingConfigRequest().fetch();
            fail("no ApiCallException");
        } catch (ApiCallException e) {
            ApiError error = e.getError();
            // The error is flagged as a logout and carries the server's device-invalid code and
            // reason text.
            assertTrue(error.isLogout());
            assertEquals(SdkServer.CODE_DEVICE_INVALID, error.getApiCode());
            assertEquals("This device is not registered. Please try again.", error.getReason());
        } finally {
            // Config is a singleton shared with other tests, so the unknown device id is cleared
            // whether or not the assertions passed.
            Config.getInstance().setDeviceId(null);
        }
    }
}
