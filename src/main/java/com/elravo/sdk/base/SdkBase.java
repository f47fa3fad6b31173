package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.function.OrderFunction;
import com.elravo.sdk.base.utils.HTTPCallback;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.HashUtil;
import com.elravo.sdk.base.utils.StrUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个是sdk管理器的基类
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    public static final String HTTP_QUEUE_UNISDK = "UniSDK";
    private static int requestIdSeq = 0;
    /**
     * Return codes of DRPF. 0 is success; each other code names the first required field that is
     * missing or empty, or marks input that is not JSON.
     */
    public static final int DRPF_SUCCESS = 0;
    public static final int DRPF_ERR_NO_PROJECT = 1;
    public static final int DRPF_ERR_NO_SOURCE = 2;
    public static final int DRPF_ERR_NO_TYPE = 3;
    public static final int DRPF_ERR_JSON = 4;
    public static final int DRPF_ERR_INVALID_INPUT_JSON = 5;
    /**
     * Several callbacks cast this to Activity, so it must hold an Activity, not only a Context.
     */
    protected Context myCtx = null;

    private OnStartupListener startupListener = null;
    private OnLoginDoneListener loginListener = null;
    private OnLoginDoneListener loginDoneListener = null;
    private OnOrderCheckListener orderListener = null;
    private OnOrderCheckListener orderCheckListener = null;
    private OnLogoutDoneListener logoutListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnContinueListener continueListener = null;
    private OnReceiveMsgListener receiveMsgListener = null;
    private OnExitListener exitListener = null;
    private QueryFriendListener queryFriendListener = null;
    private QueryRankListener queryRankListener = null;
    private OnQuestListener questListener = null;
    private OnShareListener shareListener = null;
    private OnPushListener pushListener = null;
    private OnQuerySkuDetailsListener querySkuDetailsListener = null;
    private OnControllerListener controllerListener = null;
    private OnShowViewListener showViewListener = null;
    private OnConnectListener connectListener = null;
    private OnVerifyListener verifyListener = null;
    private OnCodeScannerListener codeScannerListener = null;
    private OnQRCodeListener qrCodeListener = null;
    private OnExtendFuncListener extendFuncListener = null;

    protected long uiThreadId = 0;

    private GLSurfaceView glSurfaceView = null;
    private BlockingQueue<Runnable> glEventQueue = new LinkedBlockingQueue<Runnable>();
    private boolean glThreadEnabled = false;
    protected static final int SDK_MODE_NO_GAMESERVER = 1;
    protected static final int SDK_MODE_GAMESERVER = 0;

    private Map<String, String> propMap = new HashMap<String, String>();

    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    private List<String> initedChannels = new ArrayList<String>();
    private Map<String, String> featureMap = new HashMap<String, String>();

    protected static final String ORDERS_ENCRYPTED_PREFIX = "OrdersEncrypted_";
    protected static final String ORDERS_CREATED_PREFIX = "OrdersCreated_";

    private static String configMissingMessage = "\u672a\u914d\u7f6eGAMEID\u6216\u8005LOG_KEY";
    protected static final String UNISDK_FIRST_OPEN = "UniSDK_FirstOpen";

    /**
     * Seven days counted in seconds: 7 * 24 * 3600 = 604800. It is not in milliseconds, so it
     * cannot be compared directly with System.currentTimeMillis().
     */
    protected static final long ORDER_TTL = 7 * 24 * 3600;
    protected static String IMEI;
    /**
     * login授权登录时传输给服务器的额外参数map
     */
    private Map<String, String> authExtraParams = new HashMap<String, String>();

    private String extraInfo;

    private OnProtocolFinishListener protocolFinishListener = null;

    private boolean extendFuncReady = false;
    private List<String> pendingExtendCalls = new ArrayList<String>();

    /**
     * Returns true only for a null or empty result. Every non-empty result ends with false,
     * whatever the transParam tag.
     */
    private HTTPCallback httpCallback = new HTTPCallback() {

        @Override
        public boolean processResult(String result, String transParam) {
            UniSdkUtils.i("UniSDK Base", String.format("processResult result=%s, transParam=%s", result,
                    transParam));

            if (TextUtils.isEmpty(result)) {
                return true;
            }

            if ("DRPF".equals(transParam)) {

            } else if ("DETECT".equals(transParam)) {

            } else if ("SDC".equals(transParam)) {
                return false;
            } else if ("JF_PAY_LOG_URL".equals(transParam)) {
                return false;
            } else if ("JF_CLIENT_LOG_URL".equals(transParam)) {
                return false;
            }
            return false;
        }
    };

    private Hashtable<String, String> propTable = new Hashtable<String, String>();
    protected boolean hasInit = false;
    private long initStartTime;
    private long initEndTime;
    private long anonymousLoginTime;
    private long loginStartTime;
    private long payStartTime;
    private long checkOrderTime;
    private Hashtable<String, String> extraPropTable = new Hashtable<String, String>();
    private PayChannelManager payChannelManager;

    /**
     * 抽象类的构造方法
     *
     * @param ctx  主界面的Activity
     */
    public SdkBase(Context ctx) {
        setCtx(ctx);
    }

    private String getJFSauthJson() {

        String gsuid = getPropStr("JF_GAMEID");
        // A missing JF_GAMEID only shows a dialog; the JSON is still built with an empty or null
        // gameid. myCtx must be an Activity here.
        if (TextUtils.isEmpty(gsuid)) {
            StrUtil.showAlertDialog(((Activity) myCtx), "",
                    "请在assets\\xxx_data中配置JF_GAMEID");
        }

        String sessionid = getPropStr("SESSION");

        String sdkVersion = getSDKVersion(getChannel());

        JSONObject sauthJson = new JSONObject();
        try {
            sauthJson.put("gameid", gsuid);
            sauthJson.put("login_channel", getChannel());
            sauthJson.put("app_channel", getAppChannel());
            sauthJson.put("platform", getPlatform());
            sauthJson.put("sdkuid", getPropStr("UIN"));
            sauthJson.put("udid", getUdid());
            sauthJson.put("sessionid", sessionid);
            sauthJson.put("sdk_version", sdkVersion);
            // Sent as 1 after a guest login, otherwise 0.
            sauthJson.putOpt("is_unisdk_guest", hasGuestLogined() ? 1 : 0);
            // Defaults to the loopback address when LOCAL_IP is unset.
            sauthJson.put("ip", getPropStr("LOCAL_IP", "127.0.0.1"));
            String jfAimInfo = getPropStr("JF_AIM_INFO");
            sauthJson.put("aim_info", jfAimInfo);
            String priStr = getPropStr("PRI_SAC");
            String priSp = getPropStr("PRI_SP");
            sauthJson.put("source_app_channel", TextUtils.isEmpty(priStr) ? "" : priStr);
            sauthJson.put("source_platform", TextUtils.isEmpty(priSp) ? "" : priSp);
            //对authExtraParams中的参数进行组装
            for (String key : authExtraParams.keySet()) {
                sauthJson.put(key, authExtraParams.get(key));
            }
            // 登录流水号
            sauthJson.put("client_login_sn", SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN"));
        } catch (JSONException e) {
            // On a JSONException the fields added so far are still returned as a partial JSON
            // string.
            UniSdkUtils.e("UniSDK Base", "sauthJson JSONException:" + e.getMessage());
            e.printStackTrace();
        }
        UniSdkUtils.d("UniSDK Base", "SAUTH_JSON:" + sauthJson.toString());
        return sauthJson.toString();
    }

    /**
     * @param strJson json字符串，project/source/type 为必传参数
     * @return DRPF_SUCCESS 或对应的错误码
     */
    @Override
    public int DRPF(String strJson) {
        UniSdkUtils.i("UniSDK Base", "DRPF");

        UniSdkUtils.i("UniSDK Base", "strJson=" + strJson);

        JSONObject extraJson = null;

        try {
            extraJson = new JSONObject(strJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (extraJson == null) {
            return DRPF_ERR_INVALID_INPUT_JSON;
        }

        String project = "";
        int ret = 0;
        try {
            project = extraJson.getString("project");
            if (TextUtils.isEmpty(project)) {
                ret = DRPF_ERR_NO_PROJECT;
            }
        } catch (Exception e) {
            ret = DRPF_ERR_NO_PROJECT;
        }
        if (ret != 0) {
            return ret;
        }

        String source = "";
        try {
            source = extraJson.getString("source");
            if (TextUtils.isEmpty(source)) {
                ret = DRPF_ERR_NO_SOURCE;
            }
        } catch (Exception e) {
            ret = DRPF_ERR_NO_SOURCE;
        }
        if (ret != 0) {
            return ret;
        }
        String type = "";
        try {
            type = extraJson.getString("type");
            if (TextUtils.isEmpty(type)) {
                ret = DRPF_ERR_NO_TYPE;
            }
        } catch (Exception e) {
            ret = DRPF_ERR_NO_TYPE;
        }
        if (ret != 0) {
            return ret;
        }

        dispatchDrpf(extraJson, project, source, type);
        // ret is still 0 here, which equals DRPF_SUCCESS.
        return ret;
    }

    public void anonymousLogin() {
        anonymousLoginTime = System.currentTimeMillis();
    }

    public void applyFriendFinished(final boolean success) {
        if (queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        // A CALLER_THREAD value of 2 posts the callback to the GL thread. Any other value, with 1
        // as the default, posts it to the UI thread through the Activity, so myCtx must be an
        // Activity.
        if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
                    queryFriendListener.onApplyFriendFinished(success);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
                    queryFriendListener.onApplyFriendFinished(success);
                }
            });
        }
    }

    public void cancelLocalPushFinished(final boolean success) {
        if (pushListener == null) {
            UniSdkUtils.e("UniSDK Base", "pushListener not set");
            return;
        }

        if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onCancelLocalPushFinished, current thread=" + Thread.currentThread().getId());
                    pushListener.onCancelLocalPushFinished(success);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onCancelLocalPushFinished, current thread=" + Thread.currentThread().getId());
                    pushListener.onCancelLocalPushFinished(success);
                }
            });
        }
    }

    public void checkOrderDone(OrderInfo info) {
        checkOrderTime = System.currentTimeMillis();
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "checkOrderDone_call");
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
        }
        saveClientLog(info, extraJson.toString());

        // Statuses 1, 2 and 10 send detect code 39 and write the pay log. Every other status sends
        // detect code 9.
        int orderStatus = info.getOrderStatus();
        if (2 != orderStatus && 1 != orderStatus && 10 != orderStatus) {
            sendDetectData(getDetectData(9, orderStatus, info.getOrderErrReason()));
        } else {
            sendDetectData(getDetectData(39, orderStatus, info.getOrderErrReason()));
            saveLogToJFOnPay(info);
        }

        // JfGas handles the check when UNISDK_JF_GAS3 is on, or when the order is a web payment
        // and UNISDK_JF_GAS3_WEB is on. Otherwise a web payment or REQUEST_UNISDK_SERVER goes to
        // the server check; any other order gets no server check.
        if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")
                || (info.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
            // The SdkMgr instance must be a SdkBase for this cast.
            new JfGas((SdkBase) SdkMgr.getInst()).checkOrder(info);
        } else if (info.isWebPayment() || SdkMgr.getInst().hasFeature("REQUEST_UNISDK_SERVER")) {
            checkServerOrder(info);
        }
        // Runs on every path, after logging and any server check has been started.
        innerOrderCallback(info);
    }

    protected void checkRealName(RealNameUpdate.RealNameUpdateListener listener) {
        RealNameUpdate.checkRealName(this, listener);
    }

    public String choosePayChannel(Map<String, String> sdkPids) {

        String defaultPayChannel = getChannel();

        UniSdkUtils.i("UniSDK Base", "defaultChannel: " + defaultPayChannel);
        if (null == sdkPids || sdkPids.size() == 0) {
            UniSdkUtils.i("UniSDK Base", "sdkPids is null, use  defaultPayChannel: " + defaultPayChannel);
            return defaultPayChannel;
        }

        if (sdkInstMap.isEmpty()) {
            UniSdkUtils.i("UniSDK Base", "sdkInstMap is empty, use  defaultPayChannel: " + defaultPayChannel);
            return defaultPayChannel;
        }

        // Counts telecom instances plus the base channel itself when it is telecom. The filter
        // below applies only when this count is not exactly 1.
        int telecomInstCnt = 0;
        for (String key : sdkInstMap.keySet()) {
            if (isTelecomChannel(key)) {
                telecomInstCnt++;
            }
        }
        if (isTelecomChannel(getChannel())) {
            telecomInstCnt++;
        }
        UniSdkUtils.i("UniSDK Base", "telecomInstCnt: " + telecomInstCnt);

        // Returns the first pid, in the iteration order of the caller's map, that has an instance
        // and passes the telecom filter; if none does, the default channel is returned.
        for (String pid : sdkPids.keySet()) {
            SdkBase sdk = sdkInstMap.get(pid);
            // 多个电信sdk时，只选择有效的或者带3N的电信sdk
            if (sdk == null || isTelecomChannel(pid) && telecomInstCnt != 1 && !isValidTelecomChannel(pid)
                    && sdk.getPropInt("HAS_3N", 0) != 1) {
                continue;
            }
            UniSdkUtils.i("UniSDK Base", "choose payChannel: " + pid);
            return pid;
        }
        UniSdkUtils.i("UniSDK Base", "sdkInstMap dont match, use  defaultPayChannel: " + defaultPayChannel);
        return defaultPayChannel;
    }

    protected void codeScannerDone(final int code, final String result) {
        if (codeScannerListener == null) {
            UniSdkUtils.e("UniSDK Base", "OnCodeScannerListener not set");
            return;
        }

        if (getPropInt("CODESCANNER_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "codeScannerDone, current thread=" + Thread.currentThread().getId());
                    codeScannerListener.codeScannerFinish(code, result);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "codeScannerDone, current thread=" + Thread.currentThread().getId());
                    codeScannerListener.codeScannerFinish(code, result);
                }
            });
        }
    }

    public void connectToChannelFinished(final int code) {
        if (connectListener == null) {
            UniSdkUtils.e("UniSDK Base", "connectListener not set");
            return;
        }

        // Connection callbacks follow the PUSH_CALLER_THREAD setting; there is no separate connect
        // key.
        if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                    connectListener.onConnectToChannelFinished(code);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                    connectListener.onConnectToChannelFinished(code);
                }
            });
        }
    }

    public void consumeOrderDone(final OrderInfo orderInfo) {
        if (orderListener == null) {
            UniSdkUtils.e("UniSDK Base", "OnOrderCheckListener not set");
            return;
        }

        // Unlike the friend and push callbacks, a value other than 2 calls the listener directly
        // on the current thread, not on the UI thread.
        if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    orderListener.orderConsumeDone(orderInfo);
                }
            });
        } else {
            orderListener.orderConsumeDone(orderInfo);
        }
    }

    public void continueDone() {
        if (continueListener == null) {
            UniSdkUtils.e("UniSDK Base", "continueListener not set");
            return;
        }

        if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    continueListener.continueGame();
                }
            });
        } else {
            continueListener.continueGame();
        }
    }

    public void continueOrderSetting(final OrderInfo orderInfo, boolean allowQueryProduct) {
        // The new procedure takes over completely; nothing below runs.
        if (useNewSdkProcedure()) {
            OrderFunction.continueOrderSetting((SdkBase) SdkMgr.getInst(), orderInfo);
            return;
        }

        if (!OrderInfo.hasProduct(orderInfo)) {
            // 商品不存在时，gas3先向服务器查询商品再继续
            if (allowQueryProduct && (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")
                    || SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
                // Returns at once; the order continues only from the query callback.
                new JfGas(this).queryProduct(new JfGas.QueryProductCallback() {
                    @Override
                    public void callbackResult() {
                        resumeOrderSetting(orderInfo, false);
                    }
                });
                return;
            }
            // Cart orders skip this error and go on to order creation even without a registered
            // product.
            if (!orderInfo.isCartOrder()) {
                UniSdkUtils.e("UniSDK Base",
                        "\u9053\u5177\u7f16\u53f7 " + orderInfo.getProductId()
                        + " \u4e0d\u5b58\u5728\uff0c\u4f7f\u7528gas3\u7684\u6e38\u620f\uff0c\u8bf7\u68c0\u67e5jelly\u4e0a\u9762\u662f\u5426\u5df2\u7ecf\u914d\u7f6e\u597d\u5546\u54c1\u4ee5\u53caUNISDK_JF_GAS3_URL\u662f\u5426\u8bbe\u7f6e\u6b63\u786e\uff1b\u4f7f\u7528gas2\u7684\u6e38\u620f\uff0c\u8bf7\u5148\u901a\u8fc7regProduct\u6ce8\u518c\u5546\u54c1");
                // Status 7 is passed to checkOrderDone, which reports it through the listener.
                orderInfo.setOrderStatus(7);
                orderInfo.setOrderErrReason("\u9053\u5177\u7f16\u53f7 " + orderInfo.getProductId()
                        + " \u4e0d\u5b58\u5728\uff0c\u4f7f\u7528gas3\u7684\u6e38\u620f\uff0c\u8bf7\u68c0\u67e5jelly\u4e0a\u9762\u662f\u5426\u5df2\u7ecf\u914d\u7f6e\u597d\u5546\u54c1\u4ee5\u53caUNISDK_JF_GAS3_URL\u662f\u5426\u8bbe\u7f6e\u6b63\u786e\uff1b\u4f7f\u7528gas2\u7684\u6e38\u620f\uff0c\u8bf7\u5148\u901a\u8fc7regProduct\u6ce8\u518c\u5546\u54c1");
                checkOrderDone(orderInfo);
                return;
            }
        }

        // Same routing as checkOrderDone: JfGas for GAS3, or for a web payment with GAS3_WEB. The
        // REQUEST_UNISDK_SERVER check below reads this instance, not SdkMgr.
        if (!SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")
                && (!orderInfo.isWebPayment() || !SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
            if (!orderInfo.isWebPayment() && !hasFeature("REQUEST_UNISDK_SERVER")) {
                setLocalOrder(orderInfo);
            } else {
                createServerOrder(orderInfo);
            }
        } else {
            new JfGas((SdkBase) SdkMgr.getInst()).createOrder(orderInfo);
        }
    }

    protected void createQRCodeDone(final String result) {
        if (qrCodeListener == null) {
            UniSdkUtils.e("UniSDK Base", "OnQRCodeListener not set");
            return;
        }

        // QR code results follow the same CODESCANNER_CALLER_THREAD setting as the scanner.
        if (getPropInt("CODESCANNER_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "createQRCodeDone, current thread=" + Thread.currentThread().getId());
                    qrCodeListener.createQRCodeDone(result);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "createQRCodeDone, current thread=" + Thread.currentThread().getId());
                    qrCodeListener.createQRCodeDone(result);
                }
            });
        }
    }

    public void disConnectToChannelFinished(final int code) {
        if (connectListener == null) {
            UniSdkUtils.e("UniSDK Base", "connectListener not set");
            return;
        }

        if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onDisConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                    connectListener.onDisConnectToChannelFinished(code);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onDisConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                    connectListener.onDisConnectToChannelFinished(code);
                }
            });
        }
    }

    /**
     * 参见本类的另外一个dispatchDrpf
     */
    public void dispatchDrpf(JSONObject extra_params, String type) {
        String project = getPropStr("XM_GAMEID");
        try {
            extra_params.putOpt("project", project);
            extra_params.putOpt("source", "sdk_p1");
            extra_params.putOpt("type", type);
        } catch (JSONException e) {
        }

        dispatchDrpf(extra_params, project,
                "sdk_p1",
                type);
    }

    protected void doConfigVal(JSONObject config, String key) {
        doConfigVal(config, key, true);
    }

    @Override
    public void exit() {
        // Both HTTP queues are closed before the child instances exit. resetFields runs last,
        // after every child has exited.
        HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).close();
        HTTPQueue.getInstance("PAY").close();
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).exit();
        }
        resetFields();
    }

    public void exitDone() {
        if (exitListener == null) {
            UniSdkUtils.e("UniSDK Base", "exitViewListener not set");
            return;
        }

        if (getPropInt("EXIT_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    exitListener.exitApp();
                }
            });
        } else {
            exitListener.exitApp();
        }
    }

    /**
     * Calls made before extendFuncReady are appended to pendingExtendCalls in arrival order, and
     * this method returns without delivering them.
     */
    public void extendFuncCall(final String json) {
        // 尚未就绪时先缓存调用
        if (!extendFuncReady) {
            synchronized (pendingExtendCalls) {
                pendingExtendCalls.add(json);
                return;
            }
        }

        if (extendFuncListener == null) {
            UniSdkUtils.e2("UniSDK Base", "extendFuncListener is null");
            return;
        }

        if (getPropInt("EXTEND_FUNC_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.d2("UniSDK Base",
                            "runOnGLThread, onExtendFuncCall: json=" + json + ", current thread="
                            + Thread.currentThread().getId());
                    // Checked again because the field is read once more when the GL thread runs
                    // this, after the outer check.
                    if (extendFuncListener != null) {
                        extendFuncListener.onExtendFuncCall(json);
                    }
                }
            });
        } else {
            UniSdkUtils.d2("UniSDK Base",
                    "runOnUIThread/runOnCallerThread, onExtendFuncCall: json=" + json + ", current thread="
                    + Thread.currentThread().getId());
            // A local copy makes the null check and the call use the same reference.
            OnExtendFuncListener listener = extendFuncListener;
            if (listener != null) {
                listener.onExtendFuncCall(json);
            }
        }
    }

    /**
     * The hash input is udid_millis_random_UIN_SESSION. The random value is padded to nine digits,
     * so 42 becomes "000000042". Locale.US keeps the digits ASCII.
     */
    protected void genClientLoginSn() {
        String clientLoginSn = HashUtil.calculateStrHash("MD5",
                UniSdkUtils.getDeviceUDID(myCtx) + "_" + System.currentTimeMillis() + "_"
                + String.format(Locale.US, "%09d", Integer.valueOf(new Random().nextInt(1000000000))) + "_"
                + getPropStr("UIN") + "_" + getPropStr("SESSION"));
        // Stored on SdkMgr so that getJFSauthJson can send it as client_login_sn.
        SdkMgr.getInst().setPropStr("CLIENT_LOGIN_SN", clientLoginSn);
    }

    @Override
    public String getAppChannel() {
        UniSdkUtils.i("UniSDK Base", "APP_CHANNEL:"
                + getPropStr("APP_CHANNEL"));
        return getPropStr("APP_CHANNEL");
    }

    @Override
    public int getCCPerformance() {
        // Returns -1 when CC_PERFORMANCE is not set.
        return getPropInt("CC_PERFORMANCE", -1);
    }
}
