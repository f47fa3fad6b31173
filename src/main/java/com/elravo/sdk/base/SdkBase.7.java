package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;
import com.elravo.sdk.base.function.RealNameHelper;
import com.elravo.sdk.base.utils.Crypto;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.StrUtil;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for channel SDK adapters. It holds the listeners, the property tables and child instances
 * in sdkInstMap and loginSdkInstMap. Most listener setters call the same setter on each child, so
 * a call on the root reaches every nested instance.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

    protected Context myCtx = null;
    private OnLoginDoneListener loginListener = null;
    private OnOrderCheckListener orderListener = null;
    private OnLogoutDoneListener logoutListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnContinueListener continueListener = null;
    private OnReceiveMsgListener receiveMsgListener = null;
    private OnExitListener exitListener = null;
    private OnPushListener pushListener = null;
    private OnControllerListener controllerListener = null;
    private OnShowViewListener showViewListener = null;
    private OnConnectListener connectListener = null;
    private OnCodeScannerListener codeScannerListener = null;
    private OnExtendFuncListener extendFuncListener = null;
    protected long uiThreadId = 0;
    private GLSurfaceView glSurfaceView = null;
    private Map<String, String> propMap = new HashMap<String, String>();
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    private Map<String, String> featureMap = new HashMap<String, String>();
    private Map<String, String> authExtraParams = new HashMap<String, String>();

    private OnProtocolFinishListener protocolFinishListener = null;

    private Hashtable<String, String> propTable = new Hashtable<String, String>();

    /**
     * Sends nothing if gameid, the URL or JF_LOG_KEY is missing or empty; it only logs and
     * returns. gameid must be a String, because any other value type fails the cast. The body
     * carries only gameid and the encrypted JSON of all params.
     */
    public void saveLogToJF(Map<String, Object> params, String jfLogUrl) {
        UniSdkUtils.i("UniSDK Base", "saveLogToJF, params=" + params);

        if (!params.containsKey("gameid")) {
            UniSdkUtils.e("UniSDK Base", "no JF_GAMEID");
            return;
        }
        String jfGamedId = (String) params.get("gameid");
        if (TextUtils.isEmpty(jfGamedId)) {
            UniSdkUtils.e("UniSDK Base", "no JF_GAMEID");
            return;
        }

        if (TextUtils.isEmpty(jfLogUrl)) {
            UniSdkUtils.e("UniSDK Base", "no JF_OPEN_LOG_URL or JF_PAY_LOG_URL");
            return;
        }

        String jfLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (TextUtils.isEmpty(jfLogKey)) {
            UniSdkUtils.e("UniSDK Base", "no JF_LOG_KEY");
            return;
        }

        // 先对参数map转为json字符串
        String strJson = StrUtil.mapToJson(params).toString();
        UniSdkUtils.d("UniSDK Base", "saveLogToJF, strJson=" + strJson);

        // aes encode
        String encryptedData = null;
        try {
            // The AES key handed to Crypto is the Base64 text of the key, not the raw bytes.
            // Base64.DEFAULT wraps lines and appends a newline, so changing the flag changes the
            // key material.
            String encTypeKey = Base64.encodeToString(jfLogKey.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] encData = Crypto.aesEncrypt(strJson.getBytes("UTF-8"), encTypeKey);
            // With DEFAULT the ciphertext text is also line-wrapped and ends in a newline, so the
            // receiver must accept that form.
            encryptedData = Base64.encodeToString(encData, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e("UniSDK Base", "saveLogToJF, AES encrypt error:" + e);
            return;
        }

        // The TreeMap keeps the body keys sorted, so "data" comes before "gameid".
        Map<String, String> jfOpenLogParams = new TreeMap<String, String>();
        jfOpenLogParams.put("gameid", jfGamedId);
        jfOpenLogParams.put("data", encryptedData);

        HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
        queueItem.method = "POST";
        queueItem.url = jfLogUrl;
        queueItem.bSync = true;
        // A failed send is retried up to 50 times.
        queueItem.leftRetry = 50;
        queueItem.setBody(jfOpenLogParams);
        queueItem.transParam = "JF_PAY_LOG_URL";
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(queueItem);
    }

    /**
     * Builds the open event. The pay channel falls back to getChannel() when it is empty. An empty
     * APP_CHANNEL shows a dialog and sends nothing, which requires myCtx to be an Activity.
     */
    public void saveLogToJFOnOpen() {
        GamerInterface gamerInterface = SdkMgr.getInst();
        Map<String, Object> jfOpenLogParams = new TreeMap<String, Object>();

        jfOpenLogParams.put("gameid", gamerInterface.getPropStr("JF_GAMEID"));
        String jfPayChannel = gamerInterface.getPayChannel();
        if (TextUtils.isEmpty(jfPayChannel)) {
            jfPayChannel = gamerInterface.getChannel();
        }
        jfOpenLogParams.put("pay_channel", jfPayChannel);
        String appChannel = gamerInterface.getPropStr("APP_CHANNEL");
        if (TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        jfOpenLogParams.put("app_channel", appChannel);
        jfOpenLogParams.put("udid", gamerInterface.getUdid());
        jfOpenLogParams.put("platform", gamerInterface.getPlatform());
        // The money fields use the org.json null sentinel, so the keys stay in the map instead of
        // holding a Java null.
        jfOpenLogParams.put("ordermoney", JSONObject.NULL);
        jfOpenLogParams.put("currency", JSONObject.NULL);
        jfOpenLogParams.put("paymoney", JSONObject.NULL);
        jfOpenLogParams.put("paycurrency", JSONObject.NULL);
        // The time is in the device's default time zone. Locale.US keeps the digits ASCII whatever
        // the user's locale is.
        String currentTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US))
                .format(new Date());
        jfOpenLogParams.put("logtime", currentTime);
        jfOpenLogParams.put("sdkversion", getSDKVersion(jfPayChannel));
        String jfOpenLogUrl = "";
        // URL precedence: the built-in default applies only when EB is 1. JF_OPEN_LOG_URL
        // overrides it, and JF_OVERSEA_OPEN_LOG_URL overrides both. The last non-empty value wins.
        if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
            jfOpenLogUrl = "https://applog.logs.example/client/sdk/open_log";
        }
        if (!TextUtils.isEmpty(gamerInterface.getPropStr("JF_OPEN_LOG_URL"))) {
            jfOpenLogUrl = gamerInterface.getPropStr("JF_OPEN_LOG_URL");
        }
        if (!TextUtils.isEmpty(gamerInterface.getPropStr("JF_OVERSEA_OPEN_LOG_URL"))) {
            jfOpenLogUrl = gamerInterface.getPropStr("JF_OVERSEA_OPEN_LOG_URL");
        }
        if (!TextUtils.isEmpty(jfOpenLogUrl)) {
            saveLogToJF(jfOpenLogParams, jfOpenLogUrl);
        } else {
            UniSdkUtils.i("UniSDK Base", "null or empty jfOpenLogUrl");
        }
    }

    /**
     * Builds the pay event from the order. As with the open log, an empty APP_CHANNEL shows a
     * dialog and nothing is sent.
     */
    public void saveLogToJFOnPay(OrderInfo orderInfo) {
        GamerInterface gamerInterface = SdkMgr.getInst();
        Map<String, Object> jfPayLogParams = new TreeMap<String, Object>();

        jfPayLogParams.put("gameid", gamerInterface.getPropStr("JF_GAMEID"));
        String jfPayChannel = orderInfo.getOrderChannel();
        jfPayLogParams.put("pay_channel", jfPayChannel);
        String appChannel = gamerInterface.getPropStr("APP_CHANNEL");
        if (TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        jfPayLogParams.put("app_channel", appChannel);
        jfPayLogParams.put("udid", gamerInterface.getUdid());
        jfPayLogParams.put("platform", gamerInterface.getPlatform());
        // HAS_PAY_CB defaults to 1, so the order counts as online unless the property is set to
        // something other than 1.
        if (1 == getPropInt("HAS_PAY_CB", 1)) {
            jfPayLogParams.put("isonline", "true");
        } else {
            jfPayLogParams.put("isonline", "false");
        }
        jfPayLogParams.put("goodsid", orderInfo.getProductId());
        jfPayLogParams.put("goodsname", orderInfo.getProductName());
        jfPayLogParams.put("sn", orderInfo.getOrderId());
        jfPayLogParams.put("consumesn", orderInfo.getSdkOrderId());
        // 这里 ordermoney和currency ， paymoney和paycurrency 都取orderInfo
        String money = "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount();
        jfPayLogParams.put("ordermoney", money);
        jfPayLogParams.put("currency", orderInfo.getOrderCurrency());
        jfPayLogParams.put("paymoney", money);
        jfPayLogParams.put("paycurrency", orderInfo.getOrderCurrency());
        String currentTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US))
                .format(new Date());
        jfPayLogParams.put("logtime", currentTime);
        jfPayLogParams.put("sdkversion", getSDKVersion(jfPayChannel));
        jfPayLogParams.put("extendjson", orderInfo.getExtendJson());
        String jfPayLogUrl = "";
        // Same precedence as the open log: the default applies only when EB is 1, then
        // JF_PAY_LOG_URL, then JF_OVERSEA_PAY_LOG_URL.
        if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
            jfPayLogUrl = "https://applog.logs.example/client/sdk/pay_log";
        }
        if (!TextUtils.isEmpty(gamerInterface.getPropStr("JF_PAY_LOG_URL"))) {
            jfPayLogUrl = gamerInterface.getPropStr("JF_PAY_LOG_URL");
        }
        if (!TextUtils.isEmpty(gamerInterface.getPropStr("JF_OVERSEA_PAY_LOG_URL"))) {
            jfPayLogUrl = gamerInterface.getPropStr("JF_OVERSEA_PAY_LOG_URL");
        }
        if (!TextUtils.isEmpty(jfPayLogUrl)) {
            saveLogToJF(jfPayLogParams, jfPayLogUrl);
        } else {
            UniSdkUtils.i("UniSDK Base", "null or empty jfPayLogUrl");
        }
    }

    public void sdkCheckRealNameDone(int status) {
        // authExtraParams holds the entries collected through setJFSauth.
        RealNameHelper.onRealNameChecked(this, authExtraParams, status);
    }

    public void selectChannelOptionFinished(boolean result) {
        // A missing listener drops the result with only a log line.
        if (connectListener == null) {
            UniSdkUtils.e("UniSDK Base", "connectListener not set");
            return;
        }
        // The connect and push callbacks share PUSH_CALLER_THREAD, the key that setConnectListener
        // writes. The value 2 delivers on the GL thread. Anything else, including the default of
        // 1, posts to the UI thread, which requires myCtx to be an Activity.
        if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onDisConnectToChannelFinished, current thread="
                                    + Thread.currentThread().getId());
                    // The listener field is read when the runnable runs, not when it is posted.
                    connectListener.onSelectChannelOptionFinished(result);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onDisConnectToChannelFinished, current thread="
                                    + Thread.currentThread().getId());
                    connectListener.onSelectChannelOptionFinished(result);
                }
            });
        }
    }

    public void sendLocalNotificationFinished(final int notiId) {
        if (pushListener == null) {
            UniSdkUtils.e("UniSDK Base", "pushListener not set");
            return;
        }
        // The thread mode comes from PUSH_CALLER_THREAD, so whatever mode was last given to
        // setConnectListener also applies here.
        if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onSendLocalNotificationFinished, current thread="
                                    + Thread.currentThread().getId());
                    pushListener.onSendLocalNotificationFinished(notiId);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onSendLocalNotificationFinished, current thread="
                                    + Thread.currentThread().getId());
                    pushListener.onSendLocalNotificationFinished(notiId);
                }
            });
        }
    }

    public void sendPushNotificationFinished(final boolean result) {
        if (pushListener == null) {
            UniSdkUtils.e("UniSDK Base", "pushListener not set");
            return;
        }
        // Same thread rule as local notifications: 2 means the GL thread, anything else means the
        // UI thread of myCtx.
        if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onSendPushNotificationFinished, current thread="
                                    + Thread.currentThread().getId());
                    pushListener.onSendPushNotificationFinished(result);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onSendPushNotificationFinished, current thread="
                                    + Thread.currentThread().getId());
                    pushListener.onSendPushNotificationFinished(result);
                }
            });
        }
    }


    /**
     * Applies a Base64-encoded login JSON to the SdkMgr properties. Only non-empty fields
     * overwrite stored values. Every exception is caught and printed, so properties written before
     * a failure stay written. A null or empty input changes nothing.
     */
    public void setBackSauthLoginJson(String loginJsonB64) {
        String loginJson;
        // 登录数据含有 token，只记录长度
        UniSdkUtils.d("UniSDK Base", "loginJsonB64 length = "
                + (loginJsonB64 == null ? 0 : loginJsonB64.length()));
        try {
            if (!TextUtils.isEmpty(loginJsonB64)) {
                loginJson = new String(Base64.decode(loginJsonB64, Base64.DEFAULT), "UTF-8");
                if (!TextUtils.isEmpty(loginJson)) {
                    JSONObject jsonObject = new JSONObject(loginJson);
                    String aid = jsonObject.optString("aid");
                    String uid = jsonObject.optString("sdkuid");

                    // 没有 gas_token 字段时取 sdk_token
                    String aasToken = jsonObject.optString("gas_token", jsonObject.optString("sdk_token"));

                    JSONObject realnameMsgObject = jsonObject.optJSONObject("realname_msg");
                    String accountName = jsonObject.optString("username");

                    if (!TextUtils.isEmpty(accountName)) {
                        SdkMgr.getInst().setPropStr("FULL_UIN", accountName);
                    }
                    UniSdkUtils.d("UniSDK Base", "aid = " + aid + ", uid = " + uid);
                    if (!TextUtils.isEmpty(aid)) {
                        SdkMgr.getInst().setPropStr("USERINFO_AID", aid);
                    }
                    if (!TextUtils.isEmpty(uid)) {
                        SdkMgr.getInst().setPropStr("UIN", uid);
                    }

                    if (!TextUtils.isEmpty(aasToken)) {
                        SdkMgr.getInst().setPropStr("UNISDK_JF_GAS_TOKEN", aasToken);
                    }

                    String oauthAccessToken = jsonObject.optString("access_token");
                    String tokenExpiresTime = jsonObject.optString("expires_in");
                    String oauthRefreshToken = jsonObject.optString("refresh_token");

                    // SESSION, TIMESTAMP and REFRESH_TOKEN are written only when the new value is
                    // non-empty and differs from the stored one.
                    if (!TextUtils.isEmpty(oauthAccessToken) && !TextUtils
                            .equals(oauthAccessToken, SdkMgr.getInst().getPropStr("SESSION"))) {
                        SdkMgr.getInst().setPropStr("SESSION", oauthAccessToken);
                    }
                    if (!TextUtils.isEmpty(tokenExpiresTime) && !TextUtils
                            .equals(tokenExpiresTime, SdkMgr.getInst().getPropStr("TIMESTAMP"))) {
                        SdkMgr.getInst().setPropStr("TIMESTAMP", tokenExpiresTime);
                    }
                    if (!TextUtils.isEmpty(oauthRefreshToken) && !TextUtils
                            .equals(oauthRefreshToken, SdkMgr.getInst().getPropStr("REFRESH_TOKEN"))) {
                        SdkMgr.getInst().setPropStr("REFRESH_TOKEN", oauthRefreshToken);
                    }

                    // 保存sauth版本
                    String sauthVersion = jsonObject.optString("aas_version");
                    if (!TextUtils.isEmpty(sauthVersion)) {
                        SdkMgr.getInst().setPropStr("JF_LOGIN_AAS_VERSION", sauthVersion);
                    }

                    // 保存实名验证状态
                    if (realnameMsgObject != null) {
                        UniSdkUtils.d("UniSDK Base", "realnameMsg = " + realnameMsgObject.toString());
                        String realnameStatus = realnameMsgObject.optString("realname_status");
                        String isAdult = realnameMsgObject.optString("is_adult");
                        // Mapping: realname_status "1" with is_adult "0" gives 1, with "1" gives
                        // 2, and with anything else gives 3. Status "0" gives 0. Any other status
                        // leaves -99, so nothing is stored or reported.
                        int nearlyRealnameStatus = -99;
                        if ("1".equals(realnameStatus)) {
                            if ("0".equals(isAdult)) {
                                nearlyRealnameStatus = 1;
                            } else if ("1".equals(isAdult)) {
                                nearlyRealnameStatus = 2;
                            } else {
                                nearlyRealnameStatus = 3;
                            }
                        } else if ("0".equals(realnameStatus)) {
                            nearlyRealnameStatus = 0;
                        }
                        if (nearlyRealnameStatus >= 0) {
                            SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", nearlyRealnameStatus);

                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                jsonObject1.put("methodId", "getRealnameStatus");
                                jsonObject1.put("status", nearlyRealnameStatus);
                                // Reports the status through extendFuncCall as
                                // {"methodId":"getRealnameStatus","status":n}.
                                extendFuncCall(jsonObject1.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // ai实人实名认证
                    JSONObject dashenObject = jsonObject.optJSONObject("dashen");
                    if (dashenObject != null) {
                        UniSdkUtils.i("UniSDK Base", "dashen = " + dashenObject);

                        // ai实人实名认证相关字段
                        String blackAdultSign = dashenObject.optString("black_adult_sign");
                        // optInt returns 0 when the field is missing, which makes aiReq false.
                        int asAgeRangeV2 = dashenObject.optInt("as_age_range_v2");
                        String timestamp = dashenObject.optString("timestamp");
                        SdkBase sdkBase = getSdkInstMap().get("ngaidetect");
                        if (sdkBase == null) {
                            UniSdkUtils.w("UniSDK Base", "not pack ngaidetect");
                        }
                        // All five conditions must hold. The AI_GLDT_* properties are written even
                        // when aiReq is false, and they may hold empty strings.
                        boolean aiReq = !TextUtils.isEmpty(blackAdultSign) && asAgeRangeV2 > 0
                                && sdkBase != null && hasFeature("INNER_MODE_AI_DETECT")
                                && !TextUtils.isEmpty(timestamp);
                        setFeature("REQUIRE_AI_DETECT", aiReq);
                        setPropStr("AI_GLDT_TOKEN", blackAdultSign);
                        setPropStr("AI_GLDT_TIMESTAMP", timestamp);
                        setPropStr("AI_GLDT_ALL", dashenObject.toString());
                    } else {
                        // sauth 响应不包含 dashen 字段时不需要此校验
                        setFeature("REQUIRE_AI_DETECT", false);
                        UniSdkUtils.i("UniSDK Base", "sauth response not contain dashen info");
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置 登录结束回调方式
    @Override
    public void setLoginListener(OnLoginDoneListener loginListener, int mode) {
        // Unlike the other listener setters, this one sets only this instance and does not reach
        // the children.
        this.loginListener = loginListener;
        setPropInt("LOGIN_CALLER_THREAD", mode);
    }

    @Override
    public void setConnectListener(OnConnectListener listener, int mode) {
        // Values in both maps must be non-null here. setCtx tolerates null entries, but these
        // loops do not. Each child's own setter recurses into its children.
        for (String sdkName : sdkInstMap.keySet()) {
            SdkBase tmpBase = sdkInstMap.get(sdkName);
            tmpBase.setConnectListener(listener, mode);
            tmpBase.setPropInt("PUSH_CALLER_THREAD", mode);
        }
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setConnectListener(listener, mode);
        }
        connectListener = listener;
        setPropInt("PUSH_CALLER_THREAD", mode);
    }

    @Override
    public void setCodeScannerListener(OnCodeScannerListener listener, int mode) {
        for (String sdkName : sdkInstMap.keySet()) {
            SdkBase tmpBase = sdkInstMap.get(sdkName);
            tmpBase.setCodeScannerListener(listener, mode);
        }
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setCodeScannerListener(listener, mode);
        }
        codeScannerListener = listener;
        setPropInt("CODESCANNER_CALLER_THREAD", mode);
    }

    @Override
    public void setOrderListener(OnOrderCheckListener orderListener, int mode) {
        for (String sdkName : sdkInstMap.keySet()) {
            SdkBase tmpBase = sdkInstMap.get(sdkName);
            tmpBase.setOrderListener(orderListener, mode);
        }
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setOrderListener(orderListener, mode);
        }
        this.orderListener = orderListener;
        setPropInt("ORDER_CALLER_THREAD", mode);
    }

    @Override
    public void setLogoutListener(OnLogoutDoneListener logoutListener, int mode) {
        // Logout, continue and leave-sdk listeners go only to loginSdkInstMap, not to sdkInstMap.
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setLogoutListener(logoutListener, mode);
        }
        this.logoutListener = logoutListener;
        setPropInt("LOGOUT_CALLER_THREAD", mode);
    }

    @Override
    public void setExitListener(OnExitListener exitListener, int mode) {
        for (String sdkName : sdkInstMap.keySet()) {
            SdkBase tmpBase = sdkInstMap.get(sdkName);
            tmpBase.setExitListener(exitListener, mode);
        }
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setExitListener(exitListener, mode);
        }
        this.exitListener = exitListener;
        setPropInt("EXIT_CALLER_THREAD", mode);
    }

    @Override
    public void setContinueListener(OnContinueListener continueListener, int mode) {
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setContinueListener(continueListener, mode);
        }
        this.continueListener = continueListener;
        setPropInt("CONTINUE_CALLER_THREAD", mode);
    }

    public void setLeaveSdkListener(OnLeaveSdkListener leaveListener, int mode) {
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setLeaveSdkListener(leaveListener, mode);
        }
        this.leaveSdkListener = leaveListener;
        setPropInt("LEAVE_SDK_CALLER_THREAD", mode);
    }

    @Override
    public void setControllerListener(OnControllerListener controllerListener, int mode) {
        for (String sdkName : sdkInstMap.keySet()) {
            SdkBase tmpBase = sdkInstMap.get(sdkName);
            tmpBase.setControllerListener(controllerListener, mode);
        }
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setControllerListener(controllerListener, mode);
        }
        this.controllerListener = controllerListener;
        setPropInt("CONTROLLER_CALLER_THREAD", mode);
    }

    @Override
    public void setExtendFuncListener(OnExtendFuncListener extendFuncListener, int mode) {
        for (String sdkName : sdkInstMap.keySet()) {
            SdkBase tmpBase = sdkInstMap.get(sdkName);
            tmpBase.setExtendFuncListener(extendFuncListener, mode);
        }
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setExtendFuncListener(extendFuncListener, mode);
        }
        this.extendFuncListener = extendFuncListener;
        setPropInt("EXTEND_FUNC_CALLER_THREAD", mode);
    }

    public void setFeature(String key, boolean value) {
        // Features are stored as int properties, 1 for true and 0 for false.
        setPropInt(key, value ? 1 : 0);
    }

    @Override
    public void setGlView(GLSurfaceView glView) {
        // glView must be non-null. Every instance in the tree registers itself as a SurfaceHolder
        // callback on the same view.
        for (String sdkName : sdkInstMap.keySet()) {
            SdkBase tmpBase = sdkInstMap.get(sdkName);
            tmpBase.setGlView(glView);
        }
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setGlView(glView);
        }
        glSurfaceView = glView;
        SurfaceHolder surfaceHolder = glSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Order matters here. The children get the context before the configs load, and the
     * APP_CHANNEL default is applied last because getAppChannel depends on the loaded
     * configuration.
     */
    public void setCtx(Context ctx) {
        myCtx = ctx;
        for (String sdkName : sdkInstMap.keySet()) {
            SdkBase tmpBase = sdkInstMap.get(sdkName);
            if (tmpBase != null) {
                tmpBase.myCtx = ctx;
            }
        }

        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            if (tmpBase != null) {
                tmpBase.myCtx = ctx;
            }
        }

        loadNtUniSdkConfig();
        loadCommonConfig();
        loadChannelConfig();
        putSdkAndAppInfo();

        // uiThreadId stays 0 until the posted runnable runs. If setCtx is called on the UI thread,
        // it runs immediately. Non-Activity contexts never set it.
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiThreadId = Thread.currentThread().getId();
                }
            });
        }

        // APP_CHANNEL 未设置时赋默认值
        if ((getAppChannel() == null) || ("".equals(getAppChannel()))) {
            String defaultChannel = getUnsetValue();
            if ((defaultChannel == null) || ("".equals(defaultChannel))) {
                propTable.put("APP_CHANNEL", "");
            } else {
                propTable.put("APP_CHANNEL", defaultChannel);
            }
        }
    }

    protected void setJFPayMap(String key, String value, boolean async) {
        featureMap.put(key, value);
    }

    protected void setJFSauth(String key, String value, boolean force) {
        // These entries are what sdkCheckRealNameDone passes on to RealNameHelper.
        authExtraParams.put(key, value);
    }

    @Override
    public void setOnProtocolFinishListener(OnProtocolFinishListener listener, int mode) {
        this.protocolFinishListener = listener;
        this.setPropInt("PROTOCOL_FINISH_CALLER_THREAD", mode);
    }

    @Override
    public void setPropInt(String key, int value) {
        // Ints are stored as decimal text, so every int property is also readable as a string.
        setPropStr(key, Integer.toString(value));
    }

    public void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }


    public void setLoginSauthInfo() {
        // This copies the current UIN and SESSION values. Calling it before setBackSauthLoginJson
        // has stored them copies stale or empty values.
        setPropStr("WEB_UID", getPropStr("UIN"));
        setPropStr("WEB_SESSION", getPropStr("SESSION"));

        setPropStr("LOGIN_CHANNEL", getChannel());
        setPropStr("SAUTH_STR", buildSauthParams());
        setPropStr("SAUTH_JSON", getJFSauthJson());
    }

}
