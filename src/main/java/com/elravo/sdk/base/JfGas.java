/*
 * Talks to the GAS3 pay server. post builds a "PAY" queue item for a path under the configured
 * base URL and signs it when a key is set. When no URL is set, post calls the callback with null
 * instead. queryProduct fills OrderInfo's product registry. createOrder sends the order, and
 * onCreateOrderResult, on the UI thread when it can, either passes it to processOrder or fails it
 * with status 3. checkOrder passes a paid order on to consumeOrderDone. Each caller builds its
 * body as a TreeMap, so keys go out in sorted order, and the signature is built from that same
 * map.
 */
package com.elravo.sdk.base;

import android.app.Activity;
import android.text.TextUtils;

import com.elravo.sdk.base.utils.Crypto;
import com.elravo.sdk.base.utils.HTTPCallback;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.StrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The GAS3 pay server (UNISDK_JF_GAS3_URL): the product list (query_product), order creation
 * (create_order) and the server's own record of an order (check_order). Requests go on the "PAY"
 * queue, signed with X-Client-Sign like the other GAS3 calls.
 */
public class JfGas {
    private static final String TAG = "UniSDK JfGas";
    /**
     * Supplies the properties, the context and the order hand-offs; every request reads its ids
     * from it at call time.
     */
    private final SdkBase base;

    public interface QueryProductCallback {
        void callbackResult();
    }

    public JfGas(SdkBase base) {
        this.base = base;
    }

    private String url(String path) {
        String host = base.getPropStr("UNISDK_JF_GAS3_URL");
        // Null when the URL property is unset or empty; post treats that as a failed request.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // A slash is added only when needed: hosts "a/b" and "a/b/" both give "a/b/query_product".
        return host.endsWith("/") ? host + path : host + "/" + path;
    }

    void post(String path, Map<String, String> params, HTTPCallback callback) {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url(path);
        item.bSync = Boolean.TRUE;
        // The item starts with no retries left.
        item.leftRetry = 0;
        item.setBody(params);
        // The callback gets this tag back, for example "JF_GAS3_create_order", including on the
        // no-URL path below.
        item.transParam = "JF_GAS3_" + path;
        item.callback = callback;
        String key = base.getPropStr("JF_LOG_KEY");
        // Signing needs both a key and a URL; without a key the request goes out unsigned.
        if (!TextUtils.isEmpty(key) && item.url != null) {
            try {
                Map<String, String> headers = new HashMap<String, String>();
                // The signature covers the method, the full URL and the form-encoded params, so
                // the signed source comes from the same map as the body.
                headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(key,
                        Crypto.getSignSrc(item.method, item.url, HTTPQueue.formBody(params))));
                item.setHeaders(headers);
            } catch (Exception e) {
                UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
            }
        }
        if (item.url == null) {
            UniSdkUtils.e(TAG, "UNISDK_JF_GAS3_URL not set");
            // The callback runs at once on the calling thread with a null result, and nothing is
            // queued.
            callback.processResult(null, item.transParam);
            return;
        }
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    /**
     * Runs r on the UI thread only when the context is an Activity; otherwise r runs inline on the
     * current thread before this returns.
     */
    private void onUiThread(Runnable r) {
        if (base.myCtx instanceof Activity) {
            ((Activity) base.myCtx).runOnUiThread(r);
        } else {
            r.run();
        }
    }

    /** Registers the server's products; the callback runs on the UI thread whatever the answer. */
    public void queryProduct(final QueryProductCallback callback) {
        Map<String, String> params = new TreeMap<String, String>();
        // If getPropStr returns null, String.valueOf sends the text "null" rather than leaving the
        // value out; the same holds for UIN in the other requests.
        params.put("gameid", String.valueOf(base.getPropStr("JF_GAMEID")));
        post("query_product", params, new HTTPCallback() {
            @Override
            public boolean processResult(String result, String transParam) {
                try {
                    // A null result parses as an empty object, so no product is registered but the
                    // callback still runs.
                    JSONObject json = new JSONObject(result == null ? "{}" : result);
                    JSONArray products = json.optJSONArray("products");
                    // The code test sits in the loop condition, so any code other than 200
                    // registers nothing. A product without "pid" throws and ends the loop, and the
                    // products before it stay registered.
                    for (int i = 0; json.optInt("code") == 200 && products != null && i < products.length(); i++) {
                        JSONObject p = products.getJSONObject(i);
                        Map<String, String> pids = new HashMap<String, String>();
                        JSONObject sdkPids = p.optJSONObject("sdk_pids");
                        if (sdkPids != null) {
                            Iterator<String> it = sdkPids.keys();
                            while (it.hasNext()) {
                                String ch = it.next();
                                pids.put(ch, sdkPids.optString(ch));
                            }
                        }
                        // A missing price becomes 0, and a missing name, currency or channel
                        // becomes an empty string. Registering a pid again replaces its old entry.
                        OrderInfo.regProduct(p.getString("pid"), p.optString("name"), (float) p.optDouble("price", 0),
                                p.optString("currency"), p.optString("channel"), pids);
                    }
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "query_product: " + e.getMessage());
                }
                // Runs after a success, a failed parse or a null answer alike.
                if (callback != null) {
                    onUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.callbackResult();
                        }
                    });
                }
                return false;
            }
        });
    }

    /** Creates the order on the server; on success the order goes on to its pay channel. */
    public void createOrder(final OrderInfo orderInfo) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("gameid", String.valueOf(base.getPropStr("JF_GAMEID")));
        params.put("uid", String.valueOf(base.getPropStr("UIN")));
        params.put("pid", String.valueOf(orderInfo.getProductId()));
        params.put("count", String.valueOf(orderInfo.getCount()));
        params.put("roleid", orderInfo.getUserName());
        params.put("serverid", orderInfo.getServerId());
        // The base looks up the pay channel for this product id before the order is sent.
        params.put("paychannel", String.valueOf(base.getPayChannelByPid(orderInfo.getProductId())));
        params.put("udid", String.valueOf(base.getUdid()));
        params.put("ext_info", orderInfo.getJfExtInfo());
        post("create_order", params, new HTTPCallback() {
            @Override
            public boolean processResult(final String result, String transParam) {
                // The result is handled on the UI thread when the context is an Activity, because
                // handling it may show a dialog and continue the pay flow.
                onUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCreateOrderResult(orderInfo, result);
                    }
                });
                return false;
            }
        });
    }

    private void onCreateOrderResult(OrderInfo orderInfo, String result) {
        try {
            // An empty or null answer skips parsing and falls through to the failure steps below.
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                orderInfo.setJfCode(code);
                orderInfo.setJfSubCode(json.optInt("subcode"));
                orderInfo.setJfMessage(json.optString("msg"));
                // Set to -1 when the server sends no aas_ff_code, unlike the other codes, which
                // default to 0.
                orderInfo.setJfAasFfCode(json.optInt("aas_ff_code", -1));
                orderInfo.setJfAasFfRule(json.optString("aas_ff_rule"));
                // Only code 200 carries the order fields. For example, code 200 with sn "A1" sets
                // orderId "A1", goes on to processOrder and skips the failure steps.
                if (code == 200) {
                    orderInfo.setOrderId(json.optString("sn"));
                    orderInfo.setOrderEtc(json.optString("etc"));
                    orderInfo.setSdkOrderId(json.optString("sdkOrderId"));
                    orderInfo.setSignature(json.optString("signature"));
                    base.processOrder(orderInfo);
                    return;
                }
                // Any other code may show the server's message, and the order then fails below.
                createOrderTips(base, json.optString("popup"), json.optString("msg"), json.optString("aas_ff_rule"));
            }
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "create_order: " + e.getMessage());
        }
        // Reached on an empty answer, a parse error or a non-200 code. Status 3 marks the create
        // as failed, and the order returns through checkOrderDone.
        orderInfo.setOrderStatus(3);
        orderInfo.setOrderErrReason("create order fail");
        base.checkOrderDone(orderInfo);
    }

    /**
     * Asks the server for its record of a checked order. Only when the server itself says the
     * order is paid (status 1, 2 or 10) is it handed to the game for delivery (orderConsumeDone).
     */
    public void checkOrder(final OrderInfo orderInfo) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("gameid", String.valueOf(base.getPropStr("JF_GAMEID")));
        params.put("uid", String.valueOf(base.getPropStr("UIN")));
        params.put("sn", orderInfo.getOrderId());
        post("check_order", params, new HTTPCallback() {
            @Override
            public boolean processResult(String result, String transParam) {
                try {
                    // A null result parses as empty, which gives code 0 and status 0, so nothing
                    // is handed on.
                    JSONObject json = new JSONObject(result == null ? "{}" : result);
                    int status = json.optInt("status");
                    UniSdkUtils.i(TAG, "check_order " + orderInfo.getOrderId() + ": code=" + json.optInt("code")
                            + ", status=" + status);
                    // Both code 200 and a paid status are needed; code 200 with status 3, for
                    // example, is only logged. This runs on the HTTP callback's thread and is not
                    // moved to the UI thread.
                    if (json.optInt("code") == 200 && (status == 1 || status == 2 || status == 10)) {
                        base.consumeOrderDone(orderInfo);
                    }
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "check_order: " + e.getMessage());
                }
                return false;
            }
        });
    }

    /**
     * Shows the pay server's message in a dialog when it asks for one (popup "1"), with the
     * anti-addiction rule under it when there is one.
     */
    public static void createOrderTips(SdkBase base, String popup, final String msg, final String aasFfRule) {
        // Any unmet condition means no dialog: popup isn't "1", msg is empty, or the context isn't
        // an Activity.
        if (!"1".equals(popup) || TextUtils.isEmpty(msg) || !(base.myCtx instanceof Activity)) {
            return;
        }
        // Example: msg "Limit" with rule "Rule" shows "Limit", a blank line, then "Rule".
        StrUtil.showAlertDialog((Activity) base.myCtx, "",
                TextUtils.isEmpty(aasFfRule) ? msg : msg + "\n\n" + aasFfRule);
    }
}
