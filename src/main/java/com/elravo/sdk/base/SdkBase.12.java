package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.function.AiDetectHelper;
import com.elravo.sdk.base.function.OrderInterceptor;
import com.elravo.sdk.base.utils.NetConnectivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    private static final String TAG = "UniSDK Base";
    static final String ALY_CHANNEL = "allysdk";

    protected Context myCtx = null;
    protected boolean hasInit = false;
    private String cmccPaytype;
    private OnOrderCheckListener orderCheckListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    protected long uiThreadId = 0;
    // orderId -> time the order was first checked
    private Map<String, String> propMap = new HashMap<String, String>();
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>(); // login SDKs
    private List<String> initedChannels = new ArrayList<String>();
    private boolean extendFuncReady = false;
    // extend function calls queued until extendFuncReady is set
    private List<String> pendingExtendCalls = new ArrayList<String>();
    private PayChannelManager payChannelManager;
    private long initEndTime;
    private long payStartTime;

    /**
     * myCtx must be an Activity, because the work is posted to its UI thread. The checks run in
     * order: call interception, disabled pay (status 168), OrderInterceptor, then either AI
     * detection or continueOrderSetting. The first check that stops the order ends the run.
     */
    private void runOrderCheck(final OrderInfo orderInfo, final boolean cachedOrderInfoOnly) {
        final long threadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d(TAG, "cur thread:" + threadId + ",ui thread:" + uiThreadId);
                if (isCallIntercepted("ntCheckOrder")) {
                    return;
                }
                if (payChannelManager != null && payChannelManager.payDisabled()) {
                    UniSdkUtils.e(TAG, "get_ff_channel error");
                    orderInfo.setOrderStatus(168);
                    checkOrderDone(orderInfo);
                    return;
                }
                if (OrderInterceptor.intercept(myCtx, orderInfo, cachedOrderInfoOnly)) return;
                if(hasFeature("REQUIRE_AI_DETECT")) {
                    AiDetectHelper.startDetect(orderInfo, cachedOrderInfoOnly);
                }else{
                    continueOrderSetting(orderInfo, cachedOrderInfoOnly);
                }
            }
        });
    }

    void processOrder(final OrderInfo orderInfo) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id is recorded before it is validated, so a later call with the same id is
                // reported as repeated even if this call fails the empty or length check. A null
                // id is also stored, because HashMap accepts a null key.
                if (SdkBase.this.propMap.containsKey(orderInfo.getOrderId())) {
                    UniSdkUtils.e(TAG, "repeated orderId");
                    orderInfo.setOrderErrReason("repeated orderId");
                    SdkBase.this.checkOrderDone(orderInfo);
                    return;
                }
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                SdkBase.this.propMap.put(orderInfo.getOrderId(), df.format(new Date()));
                if (TextUtils.isEmpty(orderInfo.getOrderId())) {
                    orderInfo.setOrderStatus(8);
                    orderInfo.setOrderErrReason("订单号为空");
                    SdkBase.this.checkOrderDone(orderInfo);
                    return;
                } else if (!SdkBase.this.isValidOrderId(orderInfo.getOrderId())) {
                    orderInfo.setOrderStatus(8);
                    orderInfo.setOrderErrReason("订单号超长");
                    SdkBase.this.checkOrderDone(orderInfo);
                    return;
                }
                String orderChannel = orderInfo.getCurOrderChannel();
                if (TextUtils.isEmpty(orderChannel)) {
                    orderChannel = orderInfo.getOrderChannel();
                    // The two CMCC channel names are replaced by cmccPaytype only when the order
                    // has no current channel set.
                    if (needCmccPayType() && (orderChannel.equals("g_10086")
                            || orderChannel.equals("mm_10086"))) {
                        orderChannel = SdkBase.this.cmccPaytype;
                    }
                }
                // This runs after the channel has been chosen, so ally pay overrides both the
                // current channel and the order's own channel. It also rewrites the channel stored
                // on the order.
                if (SdkBase.this.payChannelManager != null && SdkBase.this.payChannelManager.allyPayEnabled()) {
                    orderChannel = ALY_CHANNEL;
                    orderInfo.setOrderChannel(ALY_CHANNEL);
                }
                // This is the last fallback: with no channel from the order or the CMCC mapping,
                // the order goes to this instance's own channel.
                if (TextUtils.isEmpty(orderChannel)) {
                    orderChannel = SdkBase.this.getChannel();
                    UniSdkUtils.w(TAG, "payChannel is null, use login channel: " + orderChannel);
                }

                // These user props are saved here and written back after checkOrder returns. A web
                // payment with qrCodeParams can then overwrite them just for the duration of that
                // call. Only the synchronous part of checkOrder sees the overridden values.
                String orgHostId = SdkMgr.getInst().getPropStr("USERINFO_HOSTID");
                String orgHostName = SdkMgr.getInst().getPropStr("USERINFO_HOSTNAME");
                String orgBalance = SdkMgr.getInst().getPropStr("USERINFO_BALANCE");
                String orgOrg = SdkMgr.getInst().getPropStr("USERINFO_ORG");
                String orgUid = SdkMgr.getInst().getPropStr("USERINFO_UID");
                String orgName = SdkMgr.getInst().getPropStr("USERINFO_NAME");
                String orgVip = SdkMgr.getInst().getPropStr("USERINFO_VIP");
                String orgGrade = SdkMgr.getInst().getPropStr("USERINFO_GRADE");
                String orgGameUid = SdkMgr.getInst().getPropStr("GAME_UID");
                String qrCodeParams = orderInfo.getQrCodeParams();
                if (orderInfo.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)) {
                    UniSdkUtils.d(TAG, "qrCodeParams="+qrCodeParams);
                    try{
                        // optString returns an empty string for a missing key, so absent fields
                        // overwrite the saved props with empty values. The only exception is the
                        // host name, which becomes "nil".
                        JSONObject jsonObject = new JSONObject(qrCodeParams);
                        String hostId = jsonObject.optString("USERINFO_HOSTID");
                        String hostName = jsonObject.optString("USERINFO_HOSTNAME");
                        String balance = jsonObject.optString("USERINFO_BALANCE");
                        String org = jsonObject.optString("USERINFO_ORG");
                        String uid = jsonObject.optString("USERINFO_UID");
                        String name = jsonObject.optString("USERINFO_NAME");
                        String vip = jsonObject.optString("USERINFO_VIP");
                        String grade = jsonObject.optString("USERINFO_GRADE");
                        String gameUid = jsonObject.optString("GAME_UID");
                        SdkMgr.getInst().setPropStr("USERINFO_HOSTID", hostId);
                        if (!TextUtils.isEmpty(hostName)) {
                            SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", hostName);
                        }else{
                            SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", "nil");
                        }
                        SdkMgr.getInst().setPropStr("USERINFO_BALANCE", balance);
                        SdkMgr.getInst().setPropStr("USERINFO_ORG", org);
                        SdkMgr.getInst().setPropStr("USERINFO_UID", uid);
                        SdkMgr.getInst().setPropStr("USERINFO_NAME", name);
                        SdkMgr.getInst().setPropStr("USERINFO_VIP", vip);
                        SdkMgr.getInst().setPropStr("USERINFO_GRADE", grade);
                        SdkMgr.getInst().setPropStr("GAME_UID", gameUid);
                    }catch (JSONException e){
                        e.printStackTrace();
                        UniSdkUtils.d(TAG, "数据qrCodeParams json解析错误");
                    }

                }


                UniSdkUtils.i(TAG, "try ntCheckOrder, pid=" + orderInfo.getProductId()
                        + ", payChannel=" + orderChannel
                        + ", orderId=" + orderInfo.getOrderId());
                SdkBase.this.payStartTime = System.currentTimeMillis();
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("step", "checkOrder_call");
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                SdkBase.this.saveClientLog(orderInfo, extraJson.toString());
                // A channel with no registered SDK instance is also handled by this instance
                // rather than being rejected.
                if (orderChannel.equals(SdkBase.this.getChannel())) {
                    SdkBase.this.checkOrder(orderInfo);
                } else {
                    SdkBase sdk = SdkBase.this.sdkInstMap.get(orderChannel);
                    if (sdk == null) {
                        UniSdkUtils.w(TAG, "orderChannel SdkBase is null, use login channel: " + SdkBase.this.getChannel());
                        SdkBase.this.checkOrder(orderInfo);
                    } else {
                        sdk.checkOrder(orderInfo);
                    }
                }


                // The restore runs even when parsing failed partway. That undoes any fields
                // written before the JSONException.
                SdkMgr.getInst().setPropStr("USERINFO_HOSTID", orgHostId);
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", orgHostName);
                SdkMgr.getInst().setPropStr("USERINFO_BALANCE", orgBalance);
                SdkMgr.getInst().setPropStr("USERINFO_ORG", orgOrg);
                SdkMgr.getInst().setPropStr("USERINFO_UID", orgUid);
                SdkMgr.getInst().setPropStr("USERINFO_NAME", orgName);
                SdkMgr.getInst().setPropStr("USERINFO_VIP", orgVip);
                SdkMgr.getInst().setPropStr("USERINFO_GRADE", orgGrade);
                SdkMgr.getInst().setPropStr("GAME_UID", orgGameUid);
            }
        });
    }

    /**
     * Replays queued calls once, in the order they were queued, and then empties the list. The
     * ready flag is set before the replay starts.
     */
    private void flushPendingExtendCalls() {
        if (!this.extendFuncReady) {
            this.extendFuncReady = true;
            synchronized (this.pendingExtendCalls) {
                for (String param : this.pendingExtendCalls) {
                    extendFuncCall(param);
                }
                this.pendingExtendCalls.clear();
            }
        }
    }

    /**
     * Initialises child SDKs one at a time. Login SDKs come first, then sdkInstMap, and this
     * instance comes last. Each step starts only from the previous SDK's finishInit, and that
     * result is ignored. Both maps must stay unchanged during the chain, because each index is
     * mapped to a key again through keySet().toArray().
     */
    private void initSdkAt(final int index, final OnFinishInitListener listener) {
        if (index >= sdkInstMap.size() + loginSdkInstMap.size()) {
            // final stage
            int mode = getPropInt("DEBUG_MODE", 0);
            if (1 == mode) {
                setDebugMode(true);
            } else {
                setDebugMode(false);
            }
            int splashMode = SdkMgr.getInst().getPropInt("SPLASH_SECOND", 0);
            UniSdkUtils.d(TAG, "ConstProp.SPLASH_SECOND:" + splashMode);

                if (1 == splashMode) { // 二次开屏
                    init(new OnFinishInitListener() {
                        @Override
                        public void finishInit(int result) {
                            initEndTime = System.currentTimeMillis();
                            UniSdkUtils.d(TAG, " ntInit code: " + result);
                            // Only results 0 and 2 count as success. Any other code uploads detect
                            // event 7 and skips the second splash, but hasInit is still set and
                            // listeners are still notified.
                            if (result != 0 && result != 2) {
                                uploadDetectData(getDetectData(7, result, ""));
                            } else {
                                UniSdkUtils.d(TAG, "StartupDialog.popStartupSecond");
                                StartupDialog.popStartupSecond(myCtx, new StartupDialog
                                        .OnClickSplashFinishListener() {
                                    @Override
                                    public void onClickSplash() {
                                        onClickSplashDone();
                                    }
                                });
                                uploadDetectData(getDetectData(37, result, ""));
                            }
                            hasInit = true;
                            notifyInitFinished(listener, result);
                        }
                    });
                } else {
                    init(new OnFinishInitListener() {
                        @Override
                        public void finishInit(int result) {
                            initEndTime  = System.currentTimeMillis();
                            UniSdkUtils.d(TAG, " ntInit code: " + result);
                            if (result != 0 && result != 2) {
                                uploadDetectData(getDetectData(7, result, ""));
                            } else {
                                uploadDetectData(getDetectData(37, result, ""));

                            }
                            hasInit = true;
                            notifyInitFinished(listener, result);
                        }
                    });
                }
            // These run right after init is called, without waiting for finishInit. They may
            // therefore run before hasInit is set.
            initedChannels.add(getChannel());
            checkGameConfig();
            if (myCtx != null) {
                SharedPreferences sharedPref = getSharedPref();
                // The flag defaults to true, so the first-open log is sent once per install.
                // commit writes it synchronously before going on.
                if (sharedPref.getBoolean("UniSDK_FirstOpen", true)) {
                    saveLogToJFOnOpen();
                    sharedPref.edit().putBoolean("UniSDK_FirstOpen", false).commit();
                }
            }

            PostInitHelper.afterInit(this);
        } else {
            final SdkBase sdk;
            // Example with 2 login SDKs and 3 others: indexes 0 and 1 pick login SDKs, indexes 2
            // to 4 pick sdkInstMap entries 0 to 2, and index 5 is the final stage.
            if (index < loginSdkInstMap.size()) {
                sdk = loginSdkInstMap.get(loginSdkInstMap.keySet().toArray()[index]);
            } else {
                sdk = sdkInstMap.get(sdkInstMap.keySet().toArray()[index - loginSdkInstMap.size()]);
            }
            int mode = sdk.getPropInt("DEBUG_MODE", 0);
            if (1 == mode) {
                sdk.setDebugMode(true);
            } else {
                sdk.setDebugMode(false);
            }
            UniSdkUtils.d(TAG, sdk.getChannel() + " ntInit");
            sdk.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int result) {
                    UniSdkUtils.d(TAG, " ntInit code: " + result);
                    initSdkAt(index + 1, listener);
                }
            });
            // This is added after init returns. If init calls back synchronously, every later
            // channel is added before this one.
            initedChannels.add(sdk.getChannel());
        }
    }

    private void handleLaunchDeepLink() {
        String deeplinkCallbackFromLaunch = getPropStr("DEEP_LINK_FROM_LAUNCH");
        UniSdkUtils.i(TAG, "deeplinkCallbackFromLaunch: " + deeplinkCallbackFromLaunch);
        if (!TextUtils.isEmpty(deeplinkCallbackFromLaunch)) {
            extendFuncCall(deeplinkCallbackFromLaunch);
        }
    }

    /**
     * The caller's listener is notified first, then onInitResult, and only after both is any
     * launch deep link replayed through extendFuncCall.
     */
    private void notifyInitFinished(OnFinishInitListener listener, int result) {
        listener.finishInit(result);
        onInitResult(result);
        handleLaunchDeepLink();
    }

    /**
     * This mutates and returns the caller's JSON. Values already present in extra win for most
     * keys. os_name, transid, imei, is_root and is_emulator are always overwritten. Optional ids
     * such as oaid, msa_oaid, vaid, aaid and neid are added only when non-empty. Returns an empty
     * string if building fails.
     */
    private String buildLogJson(JSONObject extra, String project, String source, String type) {
        SimpleDateFormat logdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        String timeString = logdf.format(new Date());
        String ip = UniSdkUtils.getDeviceIp(myCtx);
        String device_model = UniSdkUtils.getMobileModel();
        String os_ver = UniSdkUtils.getMobileVersion();
        String mac_addr = UniSdkUtils.getMacAddress(myCtx);
        String idfa = UniSdkUtils.getMobileIMSI(myCtx);
        String imei = UniSdkUtils.getMobileIMEI(myCtx);
        String app_channel = getAppChannel();
        String sdk_ver = getSDKVersion(getChannel());
        String network = NetConnectivity.getNetworkType(myCtx);
        String unisdkDeviceId = UniSdkUtils.getUnisdkDeviceId(myCtx);
        String oaid = UniSdkUtils.getOAID(myCtx);
        String msaoaid = getPropStr("MSA_OAID");
        String vaid = getPropStr("VAID");
        String aaid = getPropStr("AAID");
        String transid = UniSdkUtils.getTransid(myCtx);
        int is_root = UniSdkUtils.isDeviceRooted() ? 1 : 0;
        int is_emulator = UniSdkUtils.isEmulator(myCtx) ? 1 : 0;
        String engine_ver= getPropStr("ENGINE_VERSION");
        String jf_gameid = getPropStr("JF_GAMEID");

        String common_sdk_ver = SdkMgr.getBaseVersion();
        String neid = getPropStr("neid");

        UniSdkUtils.d(TAG, "project=" + project);
        UniSdkUtils.d(TAG, "source=" + source);
        UniSdkUtils.d(TAG, "type=" + type);
        UniSdkUtils.d(TAG, "timeString=" + timeString);
        UniSdkUtils.d(TAG, "ip=" + ip);
        UniSdkUtils.d(TAG, "device_model=" + device_model);
        UniSdkUtils.d(TAG, "os_ver=" + os_ver);
        UniSdkUtils.d(TAG, "mac_addr=" + mac_addr);
        UniSdkUtils.d(TAG, "idfa=" + idfa);
        UniSdkUtils.d(TAG, "imei=" + imei);
        UniSdkUtils.d(TAG, "app_channel=" + app_channel);
        UniSdkUtils.d(TAG, "sdk_ver=" + sdk_ver);
        UniSdkUtils.d(TAG, "network=" + network);
        UniSdkUtils.d(TAG, "transid=" + transid);
        UniSdkUtils.d(TAG, "is_root=" + is_root);
        UniSdkUtils.d(TAG, "is_emulator=" + is_emulator);
        UniSdkUtils.d(TAG, "jf_gameid=" + jf_gameid);
        UniSdkUtils.d(TAG, "engine_ver=" + engine_ver);
        UniSdkUtils.d(TAG, "common_sdk_ver=" + common_sdk_ver);
        UniSdkUtils.d(TAG, "neid=" + neid);

        String jsonToSend = "";
        try {
            JSONObject jsonObject = extra;
            jsonObject.put("os_name", "android");
            jsonObject.put("transid", UniSdkUtils.getTransid(myCtx));
            if (!jsonObject.has("time"))
                jsonObject.put("time", timeString);
            if (!jsonObject.has("ip"))
                jsonObject.put("ip", ip);
            if (!jsonObject.has("device_model"))
                jsonObject.put("device_model", device_model);
            if (!jsonObject.has("os_ver"))
                jsonObject.put("os_ver", os_ver);
            if (!jsonObject.has("mac_addr"))
                jsonObject.put("mac_addr", mac_addr);
            if (!jsonObject.has("idfa"))
                jsonObject.put("idfa", idfa);
            jsonObject.put("imei", imei);
            if (!jsonObject.has("app_channel"))
                jsonObject.put("app_channel", app_channel);
            if (!jsonObject.has("sdk_ver"))
                jsonObject.put("sdk_ver", sdk_ver);
            if(!jsonObject.has("common_sdk_ver"))
                jsonObject.putOpt("common_sdk_ver", common_sdk_ver);
            if (!jsonObject.has("network"))
                jsonObject.put("network", network);

            if (!jsonObject.has("unisdk_deviceid")) {
                jsonObject.putOpt("unisdk_deviceid", unisdkDeviceId);
            }

            if (!jsonObject.has("oaid") && !TextUtils.isEmpty(oaid)) {
                jsonObject.putOpt("oaid", oaid);
            }
            if (!jsonObject.has("msa_oaid") && !TextUtils.isEmpty(msaoaid)) {
                jsonObject.putOpt("msa_oaid", msaoaid);
            }
            if (!jsonObject.has("vaid") && !TextUtils.isEmpty(vaid)) {
                jsonObject.putOpt("vaid", vaid);
            }
            if (!jsonObject.has("aaid") && !TextUtils.isEmpty(aaid)) {
                jsonObject.putOpt("aaid", aaid);
            }

            jsonObject.put("transid", transid);
            jsonObject.put("is_root", is_root);
            jsonObject.put("is_emulator", is_emulator);

            if (!jsonObject.has("jf_gameid")){
                jsonObject.put("jf_gameid", jf_gameid);
            }
            if (!jsonObject.has("engine_ver")){
                jsonObject.put("engine_ver", engine_ver);
            }
            if (!jsonObject.has("neid")) {
                if (!TextUtils.isEmpty(neid)) {
                    jsonObject.putOpt("neid", neid);
                }
            }

            jsonToSend = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonToSend;
    }


    private void setupAfterLogin() {
        uploadDetectData(getDetectData(38, 0, ""));
        postDeviceInfo();
        if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") || SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB")) {
            new JfGas(SdkBase.this).queryProduct(null);
        }
        // The pay channel manager is created only once, and only when an ally SDK instance is
        // registered.
        if (sdkInstMap.get(ALY_CHANNEL) != null && payChannelManager == null) {
            payChannelManager = new PayChannelManager(SdkBase.this);
            payChannelManager.initAsync();
        }
        // Child SDKs get the post-login calls before this instance does.
        for (String key : sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(key);
            sdk.gameLoginSuccess();
            sdk.queryInventory();
            sdk.anonymousLogin();
        }
        gameLoginSuccess();
        queryInventory();
        anonymousLogin();
    }

    private void sendDrpfLog(JSONObject jObj, String project, String source, String type) {
        // Headers are read before buildLogJson mutates jObj, and drpf_headers also stays inside
        // the logged JSON.
        String headers = jObj.optString("drpf_headers");
        UniSdkUtils.d(TAG, "drpf_headers=" + headers);
        String jsonToSend = buildLogJson(jObj, project, source, type);
        UniSdkUtils.d(TAG, "jsonToSend=" + jsonToSend);
        // An empty result means buildLogJson failed, so nothing is sent.
        if (TextUtils.isEmpty(jsonToSend)) {
            return;
        }

        // The configured URL takes precedence. Otherwise the URL is built from project, and the
        // host depends on feature "EB".
        String url = SdkMgr.getInst().getPropStr("UNISDK_DRPF_URL");
        if (TextUtils.isEmpty(url)) {
            if (SdkMgr.getInst().hasFeature("EB")) {
                url = "https://log-" + project + ".overseas.example";
            } else {
                url = "https://log.example/" + project + "/";
            }
        }
        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.i(TAG, "null or empty url, drpf will not go on");
            return;
        }

        UniSdkUtils.d(TAG, "url=" + url);

        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("methodId", "MessengerPostData");
            paramJson.put("channel", "messengerKit");
            paramJson.put("source", "drpf");
            paramJson.put("header", headers);
            paramJson.put("logurl", url);
            paramJson.put("log", jsonToSend);
            // The log is handed to the extend function channel, not sent directly from here.
            paramJson.put("cached", 1);
            ntExtendFunc(paramJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a property key to its stored name, and the first matching rule wins. Some rules compare
     * case-insensitively and others exactly. MODE_HAS_CC_RECORD must stay before the generic MODE_
     * rule. Null is returned unchanged.
     */
    private String convertPropKey(String key) {
        if ("UID".equals(key)) {
            key = "UIN";
        } else if ("FULL_UID".equals(key)) {
            key = "FULL_UIN";
        } else if ("USERINFO_REGION_ID".equals(key)) {
            key = "region_id";
        } else if ("USERINFO_REGION_NAME".equals(key)) {
            key = "region_name";
        } else if ("CURRENCY".equals(key)) {
            key = "currency";
        } else if ("RATE".equals(key)) {
            key = "rate";
        } else if ("APP_DATA".equals(key)) {
            key = "app_data";
        } else if ("JF_OVERSEA_FF_LOG_URL".equalsIgnoreCase(key)) {
            key = "JF_OVERSEA_PAY_LOG_URL";
        } else if ("JF_FF_LOG_URL".equalsIgnoreCase(key)) {
            key = "JF_PAY_LOG_URL";
        } else if ("HAS_FF_CB".equalsIgnoreCase(key)) {
            key = "HAS_PAY_CB";
        } else if ("FF_CB_URL".equalsIgnoreCase(key)) {
            key = "PAY_CB_URL";
        } else if ("JF_CLIENT_KEY".equalsIgnoreCase(key)) {
            key = "JF_LOG_KEY";
        } else if ("X_LBS_TOKEN".equals(key)) {
            key = "X-LBS-TOKEN";
        } else if ("MODE_HAS_CC_RECORD".equals(key)) {
            key = "FEATURE_HAS_CCRECORD";
        } else if (null != key && key.startsWith("MODE_")) {
            key = key.replace("MODE_", "FEATURE_");
        } else if (null != key && key.startsWith("NT_")) {
            key = key.substring(3);
        }
        return key;
    }

}
