/*
 * Checks two download queues, BitmapCache.RequestQueue in this package and DownloadQueue in the
 * suspension crypto package. Each gets two downloads from a server that accepts the connection but
 * never replies. Both queues must report each download as failed.
 */
package com.elravo.game.store;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    /** A server that takes the connection and never answers: each queue fails it and goes on. */
    @Test
    public void aStalledDownloadFailsAndTheNextOneRuns() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        List<Boolean> results = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port. The backlog of 10 on loopback lets the
        // connections be completed without the test ever calling accept, so no byte is ever sent
        // back.
        try (ServerSocket stalled = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + stalled.getLocalPort() + "/icon";
            BitmapCache.RequestQueue queue = new BitmapCache.RequestQueue(dir.getPath(), true);
            queue.enqueue(url + "1.png", (result, key, bitmap) -> results.add(result));
            queue.enqueue(url + "2.png", (result, key, bitmap) -> results.add(result));
            com.elravo.suspension.crypto.BitmapCache.DownloadQueue menuQueue =
                    new com.elravo.suspension.crypto.BitmapCache.DownloadQueue(dir.getPath(), true);
            menuQueue.enqueue(url + "3.png", (result, key, bitmap) -> results.add(result));
            menuQueue.enqueue(url + "4.png", (result, key, bitmap) -> results.add(result));
            // Waits up to 400 × 25 ms, about 10 s, for all four callbacks. The server socket
            // closes when this try block ends.
            for (int i = 0; i < 400 && results.size() < 4; i++) {
                Thread.sleep(25);
            }
        }
        // Four false results mean the second download of each queue also ran after the first one
        // failed.
        assertEquals(List.of(false, false, false, false), results);
    }
}
