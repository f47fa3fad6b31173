/*
 * Exercises SdkBase through a recording Channel whose overridden hooks append "name.method args"
 * to calls, so each test can assert which channel was reached and in what order. setUp installs a
 * "main" channel through SdkMgr.setInst, and addChild attaches further channels with
 * addSdkInstMap. The tests cover DRPF input checks and delivery to a JDK HttpServer,
 * processOrder's order-id checks, and prop key aliasing and parsing. They also cover extendFunc
 * broadcast, switchAccount routing to the child with the feature, the code that ends an SDK-uid
 * login, and the order of lifecycle fan-out.
 */
package com.elravo.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {
    /** Everything the channels under test are called with, in order. */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private Channel main;

    private class Channel extends SdkBase {
        final String name;

        Channel(String name) {
            super(activity);
            this.name = name;
        }

        @Override public String getChannel() { return name; }
        @Override public void init(OnFinishInitListener listener) { listener.finishInit(0); }
        @Override public void login() {}
        /**
         * Only records the call and never reports back, so an accepted order leaves the order
         * listener silent.
         */
        @Override public void checkOrder(OrderInfo info) { calls.add(name + ".checkOrder " + info.getOrderId()); }
        @Override public String getLoginUid() { return null; }
        @Override public String getLoginSession() { return null; }
        @Override public void logout() {}
        @Override public void openManager() {}
        @Override public void upLoadUserInfo() {}
        @Override public void sdkOnPause() { calls.add(name + ".pause"); }
        @Override public void extendFunc(String params) { calls.add(name + ".extendFunc " + params); }
        @Override public void switchAccount() { calls.add(name + ".switchAccount"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        main = new Channel("main");
        // Reports go nowhere: client logs off, detect to a closed loopback port.
        main.setPropStr("UNISDK_LOG_STATUS", "0");
        main.setPropStr("SDK_DETECT_URL", "http://127.0.0.1:9/");
        SdkMgr.setInst(main);
    }

    @After
    public void tearDown() {
        SdkMgr.setInst(null);
    }

    /**
     * addSdkInstMap takes a map keyed by channel name, so the child goes in a one-entry map. It is
     * returned so the caller can set props on it.
     */
    private Channel addChild(String name) {
        Channel child = new Channel(name);
        Map<String, SdkBase> map = new HashMap<>();
        map.put(name, child);
        main.addSdkInstMap(map);
        return child;
    }

    @Test
    public void drpfNamesTheFirstMissingFieldAndRejectsBadJson() throws Exception {
        // The assertions show the fields are checked as project, then source, then type, and that
        // an empty project counts as missing.
        assertEquals(SdkBase.DRPF_ERR_INVALID_INPUT_JSON, main.DRPF("not json"));
        assertEquals(SdkBase.DRPF_ERR_NO_PROJECT, main.DRPF("{\"source\":\"s\",\"type\":\"t\"}"));
        assertEquals(SdkBase.DRPF_ERR_NO_PROJECT, main.DRPF("{\"project\":\"\",\"source\":\"s\",\"type\":\"t\"}"));
        assertEquals(SdkBase.DRPF_ERR_NO_SOURCE, main.DRPF("{\"project\":\"p\",\"type\":\"t\"}"));
        assertEquals(SdkBase.DRPF_ERR_NO_TYPE, main.DRPF("{\"project\":\"p\",\"source\":\"s\"}"));

        // A complete report reaches the DRPF URL with the caller's fields.
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(4);
        // Port 0 lets the OS choose a free port, which is read back below with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // The queue has capacity 4, so add throws in the handler if more than four bodies
                // arrive.
                bodies.add(new String(in.readAllBytes(), "UTF-8"));
            }
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            main.setPropStr("UNISDK_DRPF_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/drpf");
            assertEquals(SdkBase.DRPF_SUCCESS, main.DRPF("{\"project\":\"p\",\"source\":\"s\",\"type\":\"t\",\"x\":1}"));
            // Waits up to 10 s for the handler. If nothing arrives, poll gives null and the
            // JSONObject constructor throws, failing the test.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            JSONObject sent = new JSONObject(body);
            assertEquals("t", sent.getString("type"));
            assertEquals(1, sent.getInt("x"));
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void processOrderRefusesRepeatedEmptyAndOverlongIds() {
        final List<OrderInfo> done = new ArrayList<>();
        main.setOrderListener(new OnOrderCheckListener() {
            @Override public void orderCheckDone(OrderInfo info) { done.add(info); }
            @Override public void orderConsumeDone(OrderInfo info) {}
        }, 1);

        // The first valid id is passed to the channel's checkOrder and produces no listener
        // callback.
        OrderInfo first = new OrderInfo("gem");
        first.setOrderId("A1");
        main.processOrder(first);
        assertEquals(List.of("main.checkOrder A1"), calls);
        assertTrue(done.isEmpty());

        OrderInfo again = new OrderInfo("gem");
        again.setOrderId("A1");
        // A repeated id is refused through orderCheckDone with the reason text, and the channel's
        // checkOrder is not called again.
        main.processOrder(again);
        assertEquals("repeated orderId", done.get(0).getOrderErrReason());

        OrderInfo empty = new OrderInfo("gem");
        empty.setOrderId("");
        main.processOrder(empty);
        assertEquals(8, done.get(1).getOrderStatus());

        OrderInfo longId = new OrderInfo("gem");
        // 65 characters of '9', one past the 64-character id that is accepted further down.
        longId.setOrderId(new String(new char[65]).replace('\0', '9'));
        main.processOrder(longId);
        assertEquals(8, done.get(2).getOrderStatus());

        OrderInfo sixtyFour = new OrderInfo("gem");
        sixtyFour.setOrderId(new String(new char[64]).replace('\0', '8'));
        main.processOrder(sixtyFour);
        // The 64-character id reaches checkOrder: calls grows to 2, while done keeps only the
        // three refusals.
        assertEquals(3, done.size());
        assertEquals(2, calls.size());
    }

    @Test
    public void propTableConvertsOldKeysAndReadsIntsAndFeatures() {
        // Setting UID is expected to fill UIN and GAS3_UID as well.
        main.setPropStr("UID", "u1");
        assertEquals("u1", main.getPropStr("UIN"));
        assertEquals("u1", main.getPropStr("GAS3_UID"));
        // "a@b@c" gives UID "a@b", the text before the last '@'.
        main.setPropStr("FULL_UIN", "a@b@c");
        assertEquals("a@b", main.getPropStr("UID"));
        main.setPropStr("JF_CLIENT_KEY", "k");
        assertEquals("k", main.getPropStr("JF_LOG_KEY"));
        main.setPropStr("NT_APPID", "42");
        assertEquals(42, main.getPropInt("APPID", 0));

        main.setPropStr("MODE_HAS_MANAGER", "1");
        assertTrue(main.hasFeature("FEATURE_HAS_MANAGER"));
        // A non-numeric value falls back to the default passed in, here 7.
        main.setPropStr("COUNT", "x");
        assertEquals(7, main.getPropInt("COUNT", 7));
        // Setting null clears the key, so a later read gives null.
        main.setPropStr("UIN", null);
        assertNull(main.getPropStr("UIN"));

        // A feature set on a child counts for the main channel too.
        addChild("child").setPropInt("FEATURE_EXIT_VIEW", 1);
        assertTrue(main.hasFeature("FEATURE_EXIT_VIEW"));
    }

    @Test
    public void extendFuncBroadcastReachesChildrenThenSelfOnce() {
        addChild("child");
        // main registers for "ping", so it is called directly; the child gets the broadcast.
        main.registerExtendFuncMethod("ping");
        main.ntExtendFunc("{\"methodId\":\"ping\",\"n\":1}");
        // Runs anything posted to the main looper before the calls list is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(2, calls.size());
        assertTrue(calls.contains("child.extendFunc {\"methodId\":\"ping\",\"n\":1}"));
        // The registered main channel got it first and is not called a second time.
        assertEquals("main.extendFunc {\"methodId\":\"ping\",\"n\":1}", calls.get(0));
    }

    @Test
    public void switchAccountGoesToTheChildThatHasTheFeature() {
        // Only the child has FEATURE_HAS_SWITCH_ACCOUNT, and main's own switchAccount must not be
        // reached.
        addChild("child").setPropInt("FEATURE_HAS_SWITCH_ACCOUNT", 1);
        main.ntSwitchAccount();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("child.switchAccount"), calls);
    }

    @Test
    public void sdkUidWithoutAGas3UrlEndsTheLoginWith10() {
        List<Integer> codes = new ArrayList<>();
        main.setLoginListener(codes::add, 1);
        main.setPropInt("UNISDK_JF_GET_SDKUID", 1);
        // With UNISDK_JF_GET_SDKUID on and no UNISDK_JF_GAS3_URL set, loginDone(0) is expected to
        // end the login with code 10 instead of 0.
        main.loginDone(0);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(10), codes);
    }

    @Test
    public void lifecycleReachesChildrenBeforeTheChannelItself() {
        addChild("child");
        Channel gated = addChild("gated");
        // gated has CALL_LIFECYCLE_AFTER_INIT and was never initialised, so its pause is expected
        // to be skipped.
        gated.setPropInt("CALL_LIFECYCLE_AFTER_INIT", 1);
        main.handleOnPause();
        assertEquals(List.of("child.pause", "main.pause"), calls);
    }
}
