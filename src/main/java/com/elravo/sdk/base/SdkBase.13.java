package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.function.ExtendFunc;
import com.elravo.sdk.base.utils.Crypto;
import com.elravo.sdk.base.utils.HTTPCallback;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.StrUtil;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for channel SDKs. Subclasses must implement the abstract login, order and account methods.
 * The non-abstract hooks below do nothing or return a fixed default unless overridden.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    /**
     * Shown for a missing game id and for a missing log key alike.
     */
    private static String configMissingMessage = "未配置GAMEID或者LOG_KEY";

    protected Context myCtx = null;

    private OnOrderCheckListener orderListener = null;
    private OnOrderCheckListener orderCheckListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;

    private Map<String, String> propMap = new HashMap<>();
    protected Map<String, SdkBase> sdkInstMap = new HashMap<>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();

    /**
     * ExtendFunc gets the first chance. The fallback below runs only when it does not handle the
     * call. An empty methodId returns false with a warning.
     */
    private boolean dispatchExtendFunc(String methodId, JSONObject params) {
        boolean result = ExtendFunc.extendFuncForInner(this, myCtx, methodId, params);
        if (!result) {
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.w("UniSDK Base", "methodId invalid.");
                return result;
            }
            // A "pharos…" method is reported handled without action when no "pharos" instance is
            // registered. When one is registered, only fromAiDetect is handled here.
            if (sdkInstMap.containsKey("pharos") || !methodId.startsWith("pharos")) {
                if ("fromAiDetect".equalsIgnoreCase(methodId)) {
                    UniSdkUtils.i("UniSDK Base", params + "");
                    String source = params.optString("src");
                    // Only this src triggers setupAfterLogin. Any other src is still reported
                    // handled.
                    if ("aiDetect4GameLoginSuc".equalsIgnoreCase(source)) {
                        setupAfterLogin();
                    }
                    result = true;
                }
            } else {
                UniSdkUtils.d("UniSDK Base", "ntExtendFunc 调用母包灯塔接口类的extendFunc");
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds and posts the report on a new thread, so the caller never waits on the network. An
     * empty built body means nothing is sent.
     */
    private void sendDrpfReport(final JSONObject params, final String drpfMode, final String logType, final String url) {
        Thread sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String drpfHeaders = params.optString("drpf_headers");
                UniSdkUtils.d("UniSDK Base", "drpf_headers=" + drpfHeaders);
                String jsonToSend = buildLogJson(params, drpfMode, logType, url);
                UniSdkUtils.d("UniSDK Base", "jsonToSend=" + jsonToSend);
                if (TextUtils.isEmpty(jsonToSend)) {
                    return;
                }

                String realDrpfUrl = SdkMgr.getInst().getPropStr("UNISDK_DRPF_URL");
                if (TextUtils.isEmpty(realDrpfUrl)) {
                    if (SdkMgr.getInst().hasFeature("EB")) {
                        realDrpfUrl = "https://report-" + drpfMode + ".sdk-eb.example";
                    } else {
                        realDrpfUrl = "https://report.sdk.example/" + drpfMode + "/";
                    }
                }

                if (TextUtils.isEmpty(realDrpfUrl)) {
                    UniSdkUtils.i("UniSDK Base", "null or empty url, drpf will not go on");
                    return;
                }
                UniSdkUtils.d("UniSDK Base","url=" + realDrpfUrl);
                HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
                queueItem.method = "POST";
                queueItem.url = realDrpfUrl;
                queueItem.bSync = true;
                queueItem.setBody(jsonToSend);
                // Headers that are not valid JSON are logged, and the report is still sent without
                // them.
                if (!TextUtils.isEmpty(drpfHeaders)) {
                    try {
                        queueItem.setHeaders(StrUtil.jsonToStrMap(new JSONObject(drpfHeaders)));
                    } catch (JSONException e) {
                        UniSdkUtils.w("UniSDK Base", "drpf_headers json parse error");
                        e.printStackTrace();
                    }
                }
                // The queue item is tagged "DRPF" so queue callbacks can tell report posts apart.
                queueItem.transParam = "DRPF";
                HTTPQueue.getInstance("UniSDK").checkResend();
                HTTPQueue.getInstance("UniSDK").addItem(queueItem);
            }
        });
        sendThread.start();
    }

    /**
     * Unlike dispatchExtendFunc, there is no fallback. The result is whatever ExtendFunc returns.
     */
    private boolean dispatchExtendFuncWithArgs(String methodId, JSONObject params, Object... objs) {
        boolean result = ExtendFunc.extendFuncForInner(this, myCtx, methodId, params, objs);
        return result;
    }

    /**
     * Delivery order: instances registered for the event, then login instances, then base-package
     * instances, then this instance. Each later group skips instances already in the registered
     * set. Dedup is only against that set, so an instance held in both maps receives the event
     * twice.
     */
    private void broadcastExtendFunc(String event, String params) {
        HashSet<SdkBase> sdkInsts = ExtendFunc.getInst(event);
        if (sdkInsts != null && !sdkInsts.isEmpty()) {
            for (SdkBase sdk : sdkInsts) {
                sdk.extendFunc(params);
            }
        }
        // 登录上面的监听
        for (String key1 : loginSdkInstMap.keySet()) {
            UniSdkUtils.d("UniSDK Base", "ntExtendFunc key1=" + key1);
            SdkBase sdkInst = loginSdkInstMap.get(key1);
            if (sdkInsts != null && sdkInsts.contains(sdkInst)) {
                continue;
            }
            sdkInst.extendFunc(params);
        }
        // 母包上面的监听
        for (String key2 : sdkInstMap.keySet()) {
            UniSdkUtils.d("UniSDK Base", "ntExtendFunc key2=" + key2);
            SdkBase sdkInst = sdkInstMap.get(key2);
            if (sdkInsts != null && sdkInsts.contains(sdkInst)) {
                continue;
            }
            sdkInst.extendFunc(params);
        }
        // 渠道包上面的监听
        if (sdkInsts == null || !sdkInsts.contains(this)){
            //去重，避免重复收到此事件
            extendFunc(params);
        }
    }

    /**
     * Same delivery order and dedup as broadcastExtendFunc, but the extra objects are passed
     * through.
     */
    private void broadcastExtendFuncWithArgs(String event, String params, Object... objs) {
        HashSet<SdkBase> sdkInsts = ExtendFunc.getInst(event);
        if (sdkInsts != null && !sdkInsts.isEmpty()) {
            for (SdkBase sdk : sdkInsts) {
                sdk.extendFunc(params, objs);
            }
        }
        // 登录上面的监听
        for (String key1 : loginSdkInstMap.keySet()) {
            UniSdkUtils.d("UniSDK Base", "ntExtendFunc key1=" + key1);
            SdkBase sdkInst = loginSdkInstMap.get(key1);
            if (sdkInsts != null && sdkInsts.contains(sdkInst)) {
                continue;
            }
            sdkInst.extendFunc(params, objs);
        }
        // 母包上面的监听
        for (String key2 : sdkInstMap.keySet()) {
            UniSdkUtils.d("UniSDK Base", "ntExtendFunc key2=" + key2);
            SdkBase sdkInst = sdkInstMap.get(key2);
            if (sdkInsts != null && sdkInsts.contains(sdkInst)) {
                continue;
            }
            sdkInst.extendFunc(params, objs);
        }
        // 渠道包上面的监听
        if (sdkInsts == null || !sdkInsts.contains(this)) {
            //去重，避免重复收到此事件
            extendFunc(params, objs);
        }
    }

    public void createQRCode(final String qr_content, final int QRWidth, final int QRHeight, final String randName) {

    }

    public void createQRCode(final String qr_content, final int QRWidth, final int QRHeight, final String randMode, final String compressMode) {

    }

    // 检查占位gameid\log_key
    private void checkGameConfig() {
        // The alert needs an Activity. myCtx is cast to one, so it must be an Activity whenever it
        // is set.
        if (myCtx == null) {
            return;
        }
        // A missing game id or a missing log key shows the same message, and at most one dialog
        // appears.
        String gameid = SdkMgr.getInst().getPropStr("JF_GAMEID");
        if (TextUtils.isEmpty(gameid)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", configMissingMessage);
        } else {
            String logReportKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
            if (TextUtils.isEmpty(logReportKey)) {
                StrUtil.showAlertDialog((Activity) myCtx, "", configMissingMessage);
            }
        }
    }

    // 反射调用校验类，两次结果相同且非0时报错
    private static void tryValidate(Context application) {
        try {
            String aClassName = new StringBuilder().append("com.elravo.sdk.base.").append("C").append("hec").append("ker").toString();
            Class<?> validator = Class.forName(aClassName);
            Method initMethod = validator.getDeclaredMethod(new StringBuilder().append("get").append("R").append("ando").append("m").toString(), Object.class, int.class);
            // The same static method is called with 0 and then 1. The error is logged only when
            // both results are equal and non-zero. Any reflection failure, including an absent
            // class, is only logged as a warning.
            int changedValue = (int) initMethod.invoke(null, application, 0);
            int unchangedValue = (int) initMethod.invoke(null, application, 1);
            if (changedValue == unchangedValue && changedValue != 0)
                UniSdkUtils.e("UniSDK Base", "a terrible step error occur!!!");
        } catch (Throwable err) {
            UniSdkUtils.w("UniSDK Base", "tryValidate: " + err.getMessage());
        }
    }

    /**
     * Returns true after the guest callback has fired, and the caller must then stop the action.
     */
    private boolean rejectIfGuest(String action) {
        if (hasGuestLogined()) {
            guestNotAllowCallback(action);
            return true;
        }
        return false;
    }

    // 逻辑全在子类中实现
    @Override
    public abstract String getChannel();

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void checkOrder(OrderInfo info);

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract void logout();

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    // 逻辑可以在子类中覆盖

    public String getSDKVersion() {
        return "";
    }

    protected String getUniSDKVersion() {
        return "";
    }

    @Override
    public String getAuthTypeName() {
        return "native";
    }

    @Override
    public int getAuthType() {
        return 1;
    }

    /**
     * The default treats every platform id as already bound.
     */
    @Override
    public boolean isBinded(String platId) {
        return true;
    }

    public void verifyMobile(int type) {
        return;
    }

    // 统一返回null
    private String getUnsetValue() {
        return null;
    }
    /**
     * Handles the consume-order response. It delivers the verified successful orders and keeps the
     * per-role local order records in SharedPreferences in step with the server.
     */
    private class VerifyOrderCallback implements HTTPCallback {
        public VerifyOrderCallback() {
        }

        /**
         * Every path returns false, including a fully processed 200 response. Any exception, such
         * as a missing "code" or "roleid" or a wrong value type, is caught by the outer handler
         * and only logged.
         */
        @Override
        public boolean processResult(String result, String transParam) {
            UniSdkUtils.d("UniSDK Base", "VerifyOrderCallback result=" + result + ", transParam=" + transParam);
            if (TextUtils.isEmpty(result)) {
                return false;
            }
            try {
                Map<String, Object> response = new TreeMap<>();
                Map<String, Object> successOrders;
                Map<String, Object> expiredOrders;
                Map<String, Object> invalidOrders;
                Set<String> idsToShip;

                response = StrUtil.jsonToMapSet(result);

                int code = (Integer) response.get("code");

                if (200 == code) {
                    String roleid = (String) response.get("roleid");
                    String myRoleid = SdkMgr.getInst().getPropStr("USERINFO_UID");
                    // The response must be for the role currently stored as USERINFO_UID.
                    // Otherwise it is dropped before anything is decoded.
                    if (!roleid.equals(myRoleid)) {
                        UniSdkUtils.e("UniSDK Base", String.format("roleid mismatch %s<>%s", roleid, myRoleid));
                        return false;
                    }
                    String privateParam = (String) response.get("privateparam");
                    // privateparam must echo the transParam of the request, which ties this
                    // response to the request that produced it.
                    if (!transParam.equals(privateParam)) {
                        UniSdkUtils.e("UniSDK Base", String.format("VerifyOrderCallback verify privateparam failed: %s<>%s",
                                transParam, privateParam));
                        return false;
                    }
                    String success = (String) response.get("success");
                    String expired = (String) response.get("expired");
                    String invalid = (String) response.get("invalid");
                    String encryptedOld = (String) response.get("encryptedold");
                    String encryptedNew = (String) response.get("encryptednew");
                    String sign = (String) response.get("sign");

                    // The signed text must match the server's layout exactly: field order code,
                    // roleid, success, expired, invalid, encryptedold, encryptednew, privateparam,
                    // joined with "&", using the still-encoded Base64 values. For example
                    // "code=200&roleid=r1&success=...&privateparam=p". Reordering a field makes
                    // every signature check fail.
                    String content = new StringBuilder().append("code=").append(code)
                            .append("&roleid=").append(roleid)
                            .append("&success=").append(success)
                            .append("&expired=").append(expired)
                            .append("&invalid=").append(invalid)
                            .append("&encryptedold=").append(encryptedOld)
                            .append("&encryptednew=").append(encryptedNew)
                            .append("&privateparam=").append(privateParam).toString();
                    String serverKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
                    // The signature is checked before any payload is decoded, so nothing from an
                    // unsigned response reaches the order listener or the stored state.
                    if (!Crypto.rsaVerify(content.getBytes("UTF-8"), sign, serverKey)) {
                        UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaVerify failed");
                        return false;
                    }

                    // All three lists are decoded and parsed before any order is delivered. A
                    // parse failure in any of them aborts the whole response, and no order is
                    // delivered.
                    String strSuccess = new String(Base64.decode(success, Base64.DEFAULT), "UTF-8");
                    successOrders = new TreeMap<>();
                    try {
                        successOrders = StrUtil.jsonToMapSet(strSuccess);
                    } catch (JSONException e) {
                        UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strSuccess=" + strSuccess);
                        e.printStackTrace();
                        return false;
                    }

                    String strExpired = new String(Base64.decode(expired, Base64.DEFAULT), "UTF-8");
                    expiredOrders = new TreeMap<>();
                    try {
                        expiredOrders = StrUtil.jsonToMapSet(strExpired);
                    } catch (JSONException e) {
                        UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strExpired=" + strExpired);
                        e.printStackTrace();
                        return false;
                    }
                    String strInvalid = new String(Base64.decode(invalid, Base64.DEFAULT), "UTF-8");
                    invalidOrders = new TreeMap<>();
                    try {
                        invalidOrders = StrUtil.jsonToMapSet(strInvalid);
                    } catch (JSONException e) {
                        UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strInvalid=" + strInvalid);
                        e.printStackTrace();
                        return false;
                    }

                    idsToShip = new TreeSet<>();
                    //作为订单的唯一标识
                    for (Map.Entry<String, Object> entry : successOrders.entrySet()) {
                        String key = entry.getKey();
                        Map<String, Object> value = (TreeMap<String, Object>) entry.getValue();
                        idsToShip.add(key);
                        String bizno = (String) value.get("bid");
                        String orderId = (String) value.get("sn");
                        UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order to ship, id:%s, info:%s", key, value));
                        OrderInfo order = new OrderInfo(bizno);
                        //订单号使用协议的sn
                        order.setOrderId(orderId);

                        // A value of 2 posts each delivery to the GL thread. Any other value,
                        // including the default 1, calls the listener on the thread running this
                        // callback.
                        if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    orderListener.orderConsumeDone(order);
                                }
                            });
                        } else {
                            orderListener.orderConsumeDone(order);
                        }
                        // to ship
                    }
                    // Expired and invalid ids are not delivered, but they join idsToShip so that
                    // their local records are cleared too.
                    for (Map.Entry<String, Object> entry : expiredOrders.entrySet()) {
                        String key = entry.getKey();
                        UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order expired, id:%s, info:%s", key, (TreeMap<String, Object>) entry.getValue()));
                        // expired
                        idsToShip.add(key);
                    }
                    for (Map.Entry<String, Object> entry : invalidOrders.entrySet()) {
                        String key = entry.getKey();
                        UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order invalid, id:%s, info:%s", key, (TreeMap<String, Object>) entry.getValue()));
                        // invalid
                        idsToShip.add(key);
                    }

                    // If the stored blob still equals what the request sent (encryptedold), the
                    // server's encryptednew is adopted. Otherwise a local order was recorded while
                    // the request was in flight, and the blob is rebuilt locally.
                    String oldEncrypted = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + roleid, "");
                    if (oldEncrypted.equals(encryptedOld)) {
                        UniSdkUtils.i("UniSDK Base", "no order created when calling /consumeorder");
                        // 写回encryptedNew
                        getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_" + roleid, encryptedNew).commit();
                    } else {
                        UniSdkUtils.w("UniSDK Base", "order created when calling /consumeorder");
                        // 计算newEncrypted
                        Map<String, Object> updatedOrders = new TreeMap<>();
                        // The previous blob is nested under "encrypted", and each handled id is
                        // added with an empty value. For example, old "X" and ids {a, b} give
                        // {"a":"","b":"","encrypted":"X"} before RSA encryption with the server
                        // key. The TreeMap sorts the keys.
                        if (!TextUtils.isEmpty(oldEncrypted)) {
                            updatedOrders.put("encrypted", oldEncrypted);
                        }
                        for (String id : idsToShip) {
                            updatedOrders.put(id, "");
                        }
                        String strOrders = StrUtil.mapToJson(updatedOrders).toString();
                        String newEncrypted;
                        try {
                            newEncrypted = Crypto.rsaEncrypt(strOrders, serverKey);
                        } catch (Exception e) {
                            UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaEncrypt error:" + e);
                            e.printStackTrace();
                            return false;
                        }
                        // 写回newEncrypted
                        getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_" + roleid, newEncrypted).commit();
                    }

                    // OrdersCreated_<roleid> holds a Base64 JSON map keyed by order id. If it
                    // cannot be parsed, the map stays empty, and that empty map is written back
                    // below.
                    String oldCreated = getSharedPrefUniSDKServer().getString("OrdersCreated_" + roleid, "");
                    Map<String, Object> createdOrders = new TreeMap<>();
                    try {
                        createdOrders = StrUtil.jsonToMapSet(new String(
                                Base64.decode(oldCreated, Base64.DEFAULT),
                                "UTF-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SharedPreferences.Editor editor = getSharedPrefUniSDKServer().edit();
                    // Each handled id is removed both from the per-role created map and as its own
                    // top-level preference key.
                    for (String id : idsToShip) {
                        createdOrders.remove(id);
                        editor.remove(id);
                    }

                    editor.commit();

                    String strCreated = StrUtil.mapToJson(createdOrders).toString();
                    String newCreated = Base64.encodeToString(strCreated.getBytes(), Base64.DEFAULT);
                    getSharedPrefUniSDKServer().edit().putString("OrdersCreated_" + roleid, newCreated).commit();
                } else if (430 == code) {
                    // Code 430 clears all local order tracking for the role: every per-order key
                    // listed in the created map, plus both role entries.
                    String roleid = (String) response.get("roleid");
                    String oldCreated = getSharedPrefUniSDKServer().getString("OrdersCreated_" + roleid, "");
                    Map<String, Object> createdOrders = new TreeMap<>();
                    try {
                        createdOrders = StrUtil.jsonToMapSet(new String(
                                Base64.decode(oldCreated, Base64.DEFAULT),
                                "UTF-8"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SharedPreferences.Editor editor = getSharedPrefUniSDKServer().edit();
                    for (Map.Entry<String, Object> entry : createdOrders.entrySet()) {
                        editor.remove(entry.getKey());
                    }

                    editor.putString("OrdersCreated_" + roleid, "");
                    editor.putString("OrdersEncrypted_" + roleid, "");
                    editor.commit();
                }
            } catch (Exception e) {
                UniSdkUtils.e("UniSDK Base", "/consumeorder processResult error:" + e);
                e.printStackTrace();
            }

            return false;
        }
    }
    public void callbackSuccess(String tag) {

    }

    public void callbackFail(String tag) {

    }

    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        return null;
    }

    public void queryFriendList() {

    }

    protected void queryInviterList() {

    }

    protected void inviteFriendList(String friendLists, String inviteWord) {

    }

    protected void deleteInviters(List<String> inviterList) {

    }

    protected void sendPushNotification(String message, List<String> boardcastIds) {

    }

    protected void sendLocalNotification(String message) {

    }

    protected void cancelLocalNotification(int time) {

    }

    protected void connectToChannel() {

    }

    public void disConnectFromChannel() {

    }

    protected void sendProfile(String avatar, boolean isMale) {

    }

    protected boolean hasChannelConnected() {
        return false;
    }

    protected void setZone(String newZone) {

    }

    public void queryFriendListInGame() {

    }

    protected void getNotice(boolean isPopDialog) {

    }

    protected void showWeb(String url) {

    }

    public void getAnnouncementInfo() {

    }

    protected void setUsePushNotification(boolean enable) {

    }

    protected void getUsePushNotification() {

    }

    protected void channelSpecialParams(String key) {

    }

    protected void showRewardView(List<String> rewardsList) {

    }

    protected void gameLoginSuccess() {

    }

    protected void consume(OrderInfo orderInfo) {

    }
    protected void queryInventory() {

    }

    protected void queryInventory4PromoCodes() {

    }

    //扩展函数
    public void extendFunc(String params) {

    }

    public void extendFunc(String methodId, Object... objs) {

    }

    protected void collectEvent(String eventName) {

    }

    protected void trackCustomEvent(String eventName, String params) {

    }

    protected void flushCustomEvents() {

    }

    protected void doSepcialConfigVal(JSONObject jsonObject) {

    }

    public void moreGame() {

    }

    //分享前检查参数
    public boolean checkArgs(ShareInfo args) {
        return true;
    }

    protected String getChannelID() {
        return null;
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    public void applyFriend(String friendID) {

    }

    public boolean openExitView() {
        return false;
    }

    public void showConversation() {

    }

    public void showCompactView(boolean isLeft) {

    }

    public void ccStartService() {

    }

    public void ccStopService() {

    }

    @Override
    public void ntOpenEchoes() {

    }

    public boolean hasNotification() {
        return false;
    }

    @Override
    public boolean isCCRecordMic() {
        return false;
    }

    @Override
    public boolean isCCRecording() {
        return false;
    }

    @Override
    public void ntvGenericFunctionCall(String params) {

    }

    public boolean hasPlatform(String id) {
        return false;
    }

    @Override
    public String getPlatform() {
        return "ad";
    }

    public void setFloatBtnVisible(boolean visible) {

    }

    public void isDarenUpdated() {

    }

    public void showDaren() {

    }

    public void openNearby() {

    }

    public void openGmView() {

    }

    public void openPauseView() {

    }

    public void guestBind() {

    }

    protected void selectChannelOption(int option) {

    }

    protected void showBoard(String id, String type, String url) {

    }

    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    public void presentQRCodeScanner() {

    }

    public void presentQRCodeScanner(String fill, int maskColor) {

    }

    public void scannerQRCode(String json) {

    }

    public void prePay() {

    }

    public void updateApi(String jsonString, String aidetectListener) {

    }

    public void displayLeaderboard(String leaderboardID) {

    }

    public void setUserIdentifier(String openId) {

    }

    public void updateEvent(String eventId, int increment) {

    }

    public void updateRank(String rankId, double score) {

    }

    public void updateAchievement(String achievementId, int percent) {

    }

    public void displayAchievement() {

    }

    public void checkRealName(int timeout) {

    }

    public void switchAccount() {

    }

    public void showFAQs() {

    }

    public void antiAddiction(String exParams) {

    }

    public void querySkuDetails(String productIds, List<String> product_info) {

    }

    public void share(ShareInfo shareInfo) {

    }

    public void removeCheckedOrders(String key) {

    }

    public void queryMyAccount() {

    }

    public void doSdkRealNameRegister() {

    }

    public void queryRank(QueryRankInfo queryRankInfo) {

    }

    public void displayQuests(int[] questIdInts) {

    }

    public void queryAvailablesInvitees() {

    }

    protected boolean showAASDialog(String userName, String userIdNo) {
        return false;
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void sdkOnBackPressed() {

    }

    public void sdkOnConfigurationChanged(Configuration newConfig) {

    }

    public void sdkOnCreate(Bundle savedInstanceState) {

    }

    public boolean sdkOnKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void sdkOnLowMemory() {

    }

    public void sdkOnNewIntent(Intent intent) {

    }

    public void sdkOnPause() {

    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void sdkOnRestart() {

    }

    public void sdkOnRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void sdkOnResume() {

    }

    public void sdkOnSaveInstanceState(Bundle outState) {

    }

    public void sdkOnStart() {

    }

    public void sdkOnStop() {

    }

    public void sdkOnUserLeaveHint() {

    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {

    }
}
