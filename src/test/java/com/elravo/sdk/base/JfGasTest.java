/*
 * Checks the JF GAS pay flow against a local SdkServer under Robolectric. setUp starts the server,
 * points the detect and GAS3 props at it, and installs a minimal Channel through SdkMgr.setInst.
 * That Channel's checkOrder hands the order straight to checkOrderDone. The test creates an order
 * with ntCheckOrder and uses a later queryProduct as a barrier to show nothing was consumed while
 * the order is unpaid. It then marks the order paid on the server and expects a second checkOrder
 * to deliver that same OrderInfo to orderConsumeDone.
 */
package com.elravo.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elravo.stubs.server.SdkServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JfGasTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own server, started in
     * setUp and stopped in tearDown.
     */
    private final SdkServer server = new SdkServer();
    private Activity activity;
    private Channel main;

    /** The login channel as its own pay channel: the buyer leaves without paying (status 0). */
    private class Channel extends SdkBase {
        Channel() {
            // activity is assigned in setUp before any Channel is built, so the outer field is
            // non-null here.
            super(activity);
        }

        @Override public String getChannel() { return "main"; }
        @Override public void init(OnFinishInitListener listener) { listener.finishInit(0); }
        @Override public void login() {}
        /**
         * No channel-side payment step: the order is passed on at once to checkOrderDone.
         */
        @Override public void checkOrder(OrderInfo info) { checkOrderDone(info); }
        @Override public String getLoginUid() { return null; }
        @Override public String getLoginSession() { return null; }
        @Override public void logout() {}
        @Override public void openManager() {}
        @Override public void upLoadUserInfo() {}
    }

    @Before
    public void setUp() {
        // start returns the base URL that the detect and GAS3 URLs below are built on.
        String base = server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        main = new Channel();
        main.setPropStr("UNISDK_LOG_STATUS", "0");
        main.setPropStr("SDK_DETECT_URL", base + "/log/detect");
        // Switches the GAS3 path on and sends it to the server's /gas context.
        main.setPropStr("UNISDK_JF_GAS3", "1");
        main.setPropStr("UNISDK_JF_GAS3_URL", base + "/gas");
        main.setPropStr("JF_GAMEID", "g1");
        main.setPropStr("UIN", "u1");
        main.setPropStr("USERINFO_UID", "r1");
        // Installed as the SdkMgr instance; tearDown resets it to null before the server stops.
        SdkMgr.setInst(main);
    }

    @After
    public void tearDown() {
        SdkMgr.setInst(null);
        server.stop();
    }

    /**
     * Alternates idling the Robolectric main looper with a 50 ms poll, up to 200 rounds (200 × 50
     * ms is about 10 s). Without the idle, callbacks posted to the main thread would never run
     * while the test thread blocks.
     */
    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T item = queue.poll(50, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("no answer in 10 s");
    }

    @Test
    public void orderCreatedOnThePayServerIsDeliveredOnlyAfterItIsPaid() throws Exception {
        final BlockingQueue<OrderInfo> checked = new LinkedBlockingQueue<>();
        final BlockingQueue<OrderInfo> consumed = new LinkedBlockingQueue<>();
        main.setOrderListener(new OnOrderCheckListener() {
            @Override public void orderCheckDone(OrderInfo info) { checked.add(info); }
            @Override public void orderConsumeDone(OrderInfo info) { consumed.add(info); }
        }, 1);

        // No order id is set here: the server is expected to assign one starting with SN, with the
        // role name from USERINFO_UID and status 0.
        main.ntCheckOrder(new OrderInfo("gem_60"));
        OrderInfo order = await(checked);
        String sn = order.getOrderId();
        assertTrue(sn, sn.startsWith("SN"));
        assertEquals("r1", order.getUserName());
        assertEquals(0, order.getOrderStatus());

        // The PAY queue runs in order: once a later query answers, the server's check_order has
        // answered too, and it said unpaid, so nothing was delivered.
        final BlockingQueue<Boolean> queried = new LinkedBlockingQueue<>();
        new JfGas(main).queryProduct(() -> queried.add(true));
        await(queried);
        assertTrue(consumed.isEmpty());

        // markPaid returns whether the server knew this serial number. Only after it succeeds is
        // the second checkOrder expected to consume.
        assertTrue(server.markPaid(sn));
        new JfGas(main).checkOrder(order);
        // assertSame: the very OrderInfo from the first check must be the one delivered.
        assertSame(order, await(consumed));
    }
}
