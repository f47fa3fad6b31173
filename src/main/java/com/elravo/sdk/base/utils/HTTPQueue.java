/*
 * Gives each name one shared HTTPQueue, which sends HTTPCallback-driven requests in the
 * background. getInstance creates the queue once; init sets the fallback callback and the
 * single-thread worker. addItem drops items without a url, then sends the item on the worker or on
 * a thread of its own. send performs the request, hands the body to a callback and may park the
 * item in the resend list. checkResend empties that list back into addItem. Three locks are used:
 * the class monitor guards the registry, the queue's monitor guards worker, and the resend list's
 * own monitor guards that list.
 */
package com.elravo.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.sdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named queue of HTTP requests ("UniSDK" for logs and reports, "PAY" for the pay server), each
 * sent on the queue's own worker thread in order. An item's callback, or else the queue's, gets
 * the response body (null when nothing came back); when it answers true and the item has retries
 * left, the item is kept for checkResend. bSync items are sent one after another on the worker;
 * others get their own thread.
 */
public class HTTPQueue {
    /**
     * Queues by name, guarded by the class lock in getInstance, so two callers asking for "PAY"
     * get the same object.
     */
    private static final Map<String, HTTPQueue> queues = new HashMap<String, HTTPQueue>();

    private final String name;
    private ExecutorService worker;
    private HTTPCallback queueCallback;
    /**
     * Items waiting for checkResend. Guarded by its own monitor rather than the queue's, so send
     * on any thread can add to it while addItem holds the queue lock.
     */
    private final List<QueueItem> resend = new ArrayList<QueueItem>();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        /**
         * Only an explicit FALSE gets a thread of its own; null counts as sync, because
         * Boolean.FALSE.equals(null) is false.
         */
        public Boolean bSync = Boolean.TRUE;
        /**
         * Each parked retry takes one from this count; with 2 and a callback that keeps answering
         * true, the item is sent at most 3 times, provided checkResend runs after each failure.
         */
        public int leftRetry = 0;
        /** The pay server's public key the response is checked against (kept for the callback). */
        public String keyRSA;
        public String transParam;
        public HTTPCallback callback;
        String body;
        String contentType = "application/x-www-form-urlencoded";
        Map<String, String> headers = new HashMap<String, String>();

        /**
         * A body whose trimmed text starts with { or [ switches the type to JSON. Any other body
         * keeps whatever content type the item already had.
         */
        public void setBody(String body) {
            this.body = body;
            String t = body == null ? "" : body.trim();
            if (t.startsWith("{") || t.startsWith("[")) {
                contentType = "application/json";
            }
        }

        /**
         * Always resets to form encoding, even after an earlier JSON setBody.
         */
        public void setBody(Map<String, ?> params) {
            this.body = NetUtil.formEncode(params);
            contentType = "application/x-www-form-urlencoded";
        }

        /**
         * Adds to the existing headers; a repeated name overwrites the earlier value, and null is
         * ignored.
         */
        public void setHeaders(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
        }
    }

    private HTTPQueue(String name) {
        this.name = name;
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue q = queues.get(name);
        if (q == null) {
            q = new HTTPQueue(name);
            queues.put(name, q);
        }
        return q;
    }

    /** The form body setBody(Map) sends, for signing it. */
    public static String formBody(Map<String, ?> params) {
        return NetUtil.formEncode(params);
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    /**
     * Each call replaces the fallback callback. The worker is created only when none exists, so
     * calling init again keeps the queued work.
     */
    public synchronized void init(Context ctx, HTTPCallback callback) {
        queueCallback = callback;
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * shutdown lets tasks already submitted finish; the next addItem builds a fresh worker, so the
     * queue stays usable after close.
     */
    public synchronized void close() {
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    public void addItem(final QueueItem item) {
        if (item == null || TextUtils.isEmpty(item.url)) {
            UniSdkUtils.w("UniSDK Base", "HTTPQueue " + name + ": item without url dropped");
            return;
        }
        // The request runs inside this Runnable so the caller's thread never waits on the network.
        Runnable send = new Runnable() {
            @Override
            public void run() {
                send(item);
            }
        };
        // Worker creation and dispatch share the lock close uses, so an item cannot be handed to
        // an executor that close has just shut down.
        synchronized (this) {
            if (worker == null) {
                worker = Executors.newSingleThreadExecutor();
            }
            if (Boolean.FALSE.equals(item.bSync)) {
                new Thread(send).start();
            } else {
                worker.execute(send);
            }
        }
    }

    /** Sends again the items whose callback asked for it. */
    public void checkResend() {
        // Takes a snapshot and clears the list under the lock, then re-adds outside it. Items that
        // fail again during this pass wait for the next checkResend.
        List<QueueItem> items;
        synchronized (resend) {
            items = new ArrayList<QueueItem>(resend);
            resend.clear();
        }
        for (QueueItem item : items) {
            addItem(item);
        }
    }

    private void send(QueueItem item) {
        // null here means a non-2xx status or an exception (see NetUtil.request); the callback
        // sees both the same way.
        String result = NetUtil.request(item.method, item.url, item.body, item.contentType, item.headers);
        HTTPCallback cb = item.callback != null ? item.callback : queueCallback;
        boolean again = false;
        if (cb != null) {
            // A throwing callback is logged so the worker thread survives and later items still go
            // out; again stays false, so no retry is parked.
            try {
                again = cb.processResult(result, item.transParam);
            } catch (RuntimeException e) {
                UniSdkUtils.e("UniSDK Base", "HTTPQueue " + name + " callback: " + e);
            }
        }
        // A retry needs both the callback's true and a retry left; the item is only parked here
        // and is not sent until checkResend.
        if (again && item.leftRetry > 0) {
            item.leftRetry--;
            synchronized (resend) {
                resend.add(item);
            }
        }
    }
}
