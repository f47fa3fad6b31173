/*
 * Carries one order's ids, product data, status and pay server replies, and keeps a static product
 * registry that the constructor copies from. regProduct stores a template OrderInfo for each
 * product id. new OrderInfo(pid) copies that template's name, price, channel, currency and
 * per-channel ids, or keeps the defaults when the pid is unknown. JfGas fills in the server fields
 * after create_order, and obj2Json turns an order into JSON. Every use of the registry locks on
 * the map itself.
 */
package com.elravo.sdk.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An order and the product registry it is built from. Products come from the pay server's product
 * query (JfGas.queryProduct), which registers each with regProduct; new OrderInfo(pid) takes the
 * product's name, price, pay channel and per-channel product ids. Order status: 1, 2, 10 paid;
 * 3 create failed; 7 no such product; 8 bad order id; 168 pay disabled.
 */
public class OrderInfo {
    /**
     * Product templates keyed by pid. Every access locks on this map, so registration and lookup
     * can run on different threads.
     */
    private static final Map<String, OrderInfo> products = new HashMap<String, OrderInfo>();

    private String orderId = "";
    private String productId;
    private String productName = "";
    /**
     * Starts at 1 and is sent as the create_order count.
     */
    private int count = 1;
    private float productCurrentPrice;
    /**
     * 0 until something sets it.
     */
    private int orderStatus;
    private String orderErrReason = "";
    private String orderChannel = "";
    private String curOrderChannel = "";
    private String orderCurrency = "";
    private String orderEtc = "";
    private String signature = "";
    private String sdkOrderId = "";
    private String uid = "";
    private String aid = "";
    private String userName = "";
    private String serverId = "";
    private String jfExtInfo = "";
    private String qrCodeParams = "";
    private String extendJson = "";
    /**
     * Maps each channel name to its product id; every order and template owns its own map.
     */
    private Map<String, String> sdkPids = new HashMap<String, String>();
    private boolean webPayment;
    private boolean cartOrder;
    private int jfCode;
    private int jfSubCode;
    /**
     * JfGas sets this to -1 when the server omits aas_ff_code; it is 0 until a reply arrives.
     */
    private int jfAasFfCode;
    private String jfMessage = "";
    private String jfAasFfRule = "";

    public OrderInfo(String pid) {
        productId = pid;
        OrderInfo product;
        // Only the lookup holds the lock. The copy below reads the template after release, which
        // holds up because a stored template is never changed here: regProduct replaces whole
        // entries.
        synchronized (products) {
            product = products.get(pid);
        }
        if (product != null) {
            productName = product.productName;
            productCurrentPrice = product.productCurrentPrice;
            orderChannel = product.orderChannel;
            orderCurrency = product.orderCurrency;
            // Copied into this order's own map, so editing this order's ids leaves the template as
            // it was.
            sdkPids.putAll(product.sdkPids);
        }
    }

    /** Registers a product the pay server offers; a later registration of the pid replaces it. */
    public static void regProduct(String pid, String name, float price, String currency, String channel,
            Map<String, String> channelPids) {
        // A bare template. Its fields are set directly below, because the constructor only copies
        // from an existing template.
        OrderInfo product = new OrderInfo(null);
        product.productId = pid;
        product.productName = name;
        product.productCurrentPrice = price;
        product.orderCurrency = currency;
        product.orderChannel = channel;
        if (channelPids != null) {
            // Copied, so later changes to the caller's map don't reach the registry; a null map
            // leaves the template's map empty.
            product.sdkPids.putAll(channelPids);
        }
        synchronized (products) {
            products.put(pid, product);
        }
    }

    public static boolean hasProduct(String pid) {
        synchronized (products) {
            // A null pid gives false without a lookup.
            return pid != null && products.containsKey(pid);
        }
    }

    public static boolean hasProduct(OrderInfo info) {
        // False for a null info, and for an info whose product id is null or not registered.
        return info != null && hasProduct(info.getProductId());
    }

    public static String obj2Json(OrderInfo o) {
        JSONObject json = new JSONObject();
        // A null order gives "{}".
        if (o == null) {
            return json.toString();
        }
        try {
            json.put("orderId", o.orderId);
            json.put("productId", o.productId);
            json.put("productName", o.productName);
            json.put("count", o.count);
            // The float widens to double, so 0.99f goes out as 0.9900000095367432.
            json.put("price", (double) o.productCurrentPrice);
            json.put("orderStatus", o.orderStatus);
            json.put("orderErrReason", o.orderErrReason);
            json.put("orderChannel", o.orderChannel);
            json.put("uid", o.uid);
            // Only these ten fields are written; currency, etc, signature and the jf values stay
            // out.
            json.put("serverId", o.serverId);
        } catch (JSONException e) {
            // A put failure is only logged, and the fields written before it stay in the result.
            UniSdkUtils.d("UniSDK Base", "OrderInfo json:" + e.getMessage());
        }
        return json.toString();
    }

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getProductId() { return productId; }
    public String getProductName() { return productName; }
    public int getCount() { return count; }
    public float getProductCurrentPrice() { return productCurrentPrice; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
    public String getOrderErrReason() { return orderErrReason; }
    public void setOrderErrReason(String reason) { this.orderErrReason = reason; }
    public String getOrderChannel() { return orderChannel; }
    public void setOrderChannel(String orderChannel) { this.orderChannel = orderChannel; }
    public String getCurOrderChannel() { return curOrderChannel; }
    public String getOrderCurrency() { return orderCurrency; }
    public String getOrderEtc() { return orderEtc; }
    public void setOrderEtc(String orderEtc) { this.orderEtc = orderEtc; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getSdkOrderId() { return sdkOrderId; }
    public void setSdkOrderId(String sdkOrderId) { this.sdkOrderId = sdkOrderId; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getAid() { return aid; }
    public void setAid(String aid) { this.aid = aid; }
    /** The role id. */
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getJfExtInfo() { return jfExtInfo; }
    public void setJfExtInfo(String jfExtInfo) { this.jfExtInfo = jfExtInfo; }
    public String getQrCodeParams() { return qrCodeParams; }
    public String getExtendJson() { return extendJson; }
    /**
     * Returns the live map, so a caller's changes affect this order.
     */
    public Map<String, String> getSdkPids() { return sdkPids; }
    public boolean isWebPayment() { return webPayment; }
    public boolean isCartOrder() { return cartOrder; }
    /**
     * The jf setters are filled from the create_order reply, and this class has no getters for
     * them.
     */
    public void setJfCode(int jfCode) { this.jfCode = jfCode; }
    public void setJfSubCode(int jfSubCode) { this.jfSubCode = jfSubCode; }
    public void setJfAasFfCode(int code) { this.jfAasFfCode = code; }
    public void setJfMessage(String jfMessage) { this.jfMessage = jfMessage; }
    public void setJfAasFfRule(String rule) { this.jfAasFfRule = rule; }
}
