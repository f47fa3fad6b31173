/*
 * Tests EventBus delivery by key, duplicate registration, one-shot observers and unregistering.
 * Delivery does not happen inside post, so each check first calls drain. drain posts a sentinel
 * event and idles the main looper until that event arrives, on the understanding that posts made
 * before it have been delivered by then. The bus is a shared singleton, so observers stay
 * registered across the test.
 */
package com.elravo.core.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Keeps every event in arrival order, so the test can assert both the count and the content.
     */
    private static class Recorder implements Observer {
        final List<Object> events = new ArrayList<>();

        @Override
        public void onEvent(Object data) {
            events.add(data);
        }
    }

    /** Runs the main looper until the sentinel observer has heard from the dispatch thread. */
    private static void drain(EventBus bus, Recorder sentinel) throws InterruptedException {
        int before = sentinel.events.size();
        bus.post("sentinel", "end");
        // Waits up to 500 rounds of 10 ms, about five seconds, before the assertion below fails.
        for (int i = 0; i < 500 && sentinel.events.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, sentinel.events.size());
    }

    @Test
    public void postReachesObserversOfItsKeyAndOnceObserversOnlyOnce() throws Exception {
        EventBus bus = EventBus.getInstance();
        Recorder login = new Recorder();
        Recorder other = new Recorder();
        Recorder once = new Recorder();
        Recorder sentinel = new Recorder();
        bus.registerObserver("LoginEvent", login);
        // Registering the same observer twice under one key still gives a single delivery, as the
        // later assertion on "in" shows.
        bus.registerObserver("LoginEvent", login);
        bus.registerObserver("other", other);
        // The once observer is registered without a key. It hears posts under "once", but only the
        // first of them.
        bus.registerOnceObserver(once);
        bus.registerObserver("sentinel", sentinel);

        bus.post("LoginEvent", "in");
        bus.post("once", "first");
        bus.post("once", "second");
        drain(bus, sentinel);

        assertEquals(List.of("in"), login.events);
        assertEquals(List.of(), other.events);
        assertEquals(List.of("first"), once.events);

        bus.unregisterObserver("LoginEvent", login);
        // After unregistering, a post under the same key must leave login's list unchanged.
        bus.post("LoginEvent", "out");
        drain(bus, sentinel);
        assertEquals(List.of("in"), login.events);
    }
}
