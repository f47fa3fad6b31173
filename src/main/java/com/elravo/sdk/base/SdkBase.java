/*
 * Connects a game to a tree of channel SDK adapters. The game's nt* calls go out to child
 * instances held in two maps and then run on this instance. Results from subclasses go back to the
 * game's listeners on the UI thread, on the calling thread, or on a GL thread; GL work waits in
 * glEventQueue until the surface reports it is ready. Configuration is read from asset files into
 * propTable when the context is set, and most behaviour depends on those properties, which are
 * often read through SdkMgr.getInst() rather than from this instance. ntInit must run first: it
 * opens the "UniSDK" and "PAY" HTTP queues, then initialises login children, pay children and
 * finally this instance one at a time through initSdkAt. A login goes through login(), loginDone,
 * doLogin and then a server auth step or notifyLoginDone; an order goes through ntCheckOrder,
 * runOrderCheck, continueOrderSetting, processOrder or createOrder, the subclass checkOrder and
 * then checkOrderDone.
 */
package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.deeplink.DeepLinkConfig;
import com.elravo.sdk.base.function.AasVersionHelper;
import com.elravo.sdk.base.function.ActivationInfoBuilder;
import com.elravo.sdk.base.function.AiDetectHelper;
import com.elravo.sdk.base.function.ExtendFunc;
import com.elravo.sdk.base.function.LoginFlowHelper;
import com.elravo.sdk.base.function.OrderFunction;
import com.elravo.sdk.base.function.OrderInterceptor;
import com.elravo.sdk.base.function.RealNameHandler;
import com.elravo.sdk.base.function.RealNameHelper;
import com.elravo.sdk.base.function.UniSauthLauncher;
import com.elravo.sdk.base.utils.CpsChannelReader;
import com.elravo.sdk.base.utils.Crypto;
import com.elravo.sdk.base.utils.DeviceDataCenter;
import com.elravo.sdk.base.utils.HTTPCallback;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.HashUtil;
import com.elravo.sdk.base.utils.LoadingDialog;
import com.elravo.sdk.base.utils.NetConnectivity;
import com.elravo.sdk.base.utils.NetUtil;
import com.elravo.sdk.base.utils.StrUtil;
import com.elravo.sdk.base.utils.WgetDoneCallback;
import com.elravo.sdk.modules.api.ModulesCallback;
import com.elravo.sdk.modules.api.ModulesManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 这个是sdk管理器的基类
 * <p>
 * Base for channel SDKs. It holds the property table and the child pay SDKs (sdkInstMap) and login
 * SDKs (loginSdkInstMap). It forwards Activity lifecycle events to the children first and then to
 * itself.
 * <p>
 * Fans each host lifecycle event out to the SDKs in sdkInstMap, then to those in loginSdkInstMap,
 * then to this instance. An SDK whose CALL_LIFECYCLE_AFTER_INIT is nonzero gets no calls until its
 * channel is in initedChannels.
 * <p>
 * 渠道SDK抽象基类。
 * <p>
 * nt*()方法的一般行为是, 先分发到所有渠道SDK实现中相应的渠道SDK接口, 然后再调用自己的实现。
 * <p>
 * Each nt* entry point forwards a call from the game. Most post to the UI thread of myCtx, call
 * every sub-SDK in sdkInstMap first and this instance last. Sub-SDK order follows HashMap
 * iteration and is not fixed. Calls guarded by rejectIfGuest return early on the caller's thread,
 * before anything is posted.
 * <p>
 * Abstract base shared by the SDK implementations. It holds the game's listeners and property
 * tables, and routes each callback to either the UI thread or the GL thread according to a
 * per-category caller-thread property.
 * <p>
 * Base for channel SDK adapters. It holds the listeners, the property tables and child instances
 * in sdkInstMap and loginSdkInstMap. Most listener setters call the same setter on each child, so
 * a call on the root reaches every nested instance.
 * <p>
 * Base for the SDK layer. Listener setters fan out to every child instance in sdkInstMap and
 * loginSdkInstMap, and finish callbacks pick a thread from a per-listener property. The value 2
 * means the GL thread. Any other value, default 1, means the UI thread or the calling thread. As a
 * SurfaceHolder.Callback it tracks when the GL surface can take queued work.
 * <p>
 * Base for one channel SDK: loads properties from the common and per-channel asset files into
 * propTable and posts device info. propTable is a Hashtable, so null keys and values are rejected.
 * <p>
 * Base for each channel SDK. sdkInstMap and loginSdkInstMap hold the other instances that QR code,
 * scanner, extend-func and device-id calls fan out to.
 * <p>
 * Base for channel SDKs. createOrder and queryMpayResult post to the pay server through the shared
 * "PAY" HTTP queue, and every instance in sdkInstMap can add request fields.
 * <p>
 * Base for channel SDKs. Subclasses must implement the abstract login, order and account methods.
 * The non-abstract hooks below do nothing or return a fixed default unless overridden.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    /**
     * Queue name used by exit(). Every other call site passes the literal "UniSDK", which names
     * the same HTTPQueue instance.
     */
    public static final String HTTP_QUEUE_UNISDK = "UniSDK";
    /**
     * Sequence used by generateRequestId. It wraps at 1000 so the suffix always fits three digits.
     * It is static, so every instance in the process shares it.
     */
    private static int requestIdSeq = 0;
    /**
     * Return codes of DRPF(String). DRPF first returns DRPF_ERR_INVALID_INPUT_JSON when the input
     * does not parse. It then checks project, source and type in that order and returns the code
     * of the first one that is missing or empty, so only one failure is ever reported.
     */
    public static final int DRPF_SUCCESS = 0;
    public static final int DRPF_ERR_NO_PROJECT = 1;
    public static final int DRPF_ERR_NO_SOURCE = 2;
    public static final int DRPF_ERR_NO_TYPE = 3;
    public static final int DRPF_ERR_JSON = 4;
    public static final int DRPF_ERR_INVALID_INPUT_JSON = 5;
    /**
     * 当前StartActiventy
     */
    /**
     * Methods that cast this to Activity and post to its UI thread need it to be an Activity. A
     * null or other Context makes them throw.
     */
    // --------- For UniSDK
    protected Context myCtx = null;

    /**
     * Game listeners. Each setter stores its listener together with a thread mode, under a
     * property key that the matching *Done or *Finished method reads. Some keys are shared, such
     * as CONTINUE_CALLER_THREAD and PUSH_CALLER_THREAD, so the setter called last decides the
     * thread for every callback that reads that key.
     */
    private OnStartupListener startupListener = null;
    private OnLoginDoneListener loginListener = null;
    /**
     * Set only by setWebLoginByCodeScannerListener and read only by webLoginByCodeScannerDone. It
     * is separate from loginListener, which receives the result of a normal login in
     * notifyLoginDone.
     */
    private OnLoginDoneListener loginDoneListener = null;
    private OnOrderCheckListener orderListener = null;
    /**
     * Set by setWebOrderByCodeScannerListener. innerOrderCallback calls it before orderListener,
     * and both use the thread mode stored under ORDER_CALLER_THREAD.
     */
    private OnOrderCheckListener orderCheckListener = null;
    private OnLogoutDoneListener logoutListener = null;
    /**
     * 用户离开SDK回调listener
     */
    // 用户离开SDK的监听器
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnContinueListener continueListener = null;
    private OnReceiveMsgListener receiveMsgListener = null;
    private OnExitListener exitListener = null;
    private QueryFriendListener queryFriendListener = null;
    private QueryRankListener queryRankListener = null;
    private OnQuestListener questListener = null;
    private OnShareListener shareListener = null;
    private OnPushListener pushListener = null;
    /**
     * querySkuDetailsDone picks its thread from ORDER_CALLER_THREAD, the key that setOrderListener
     * and setWebOrderByCodeScannerListener write, not from the key its own setter writes.
     */
    private OnQuerySkuDetailsListener querySkuDetailsListener = null;
    private OnControllerListener controllerListener = null;
    private OnShowViewListener showViewListener = null;
    private OnConnectListener connectListener = null;
    /**
     * 验证结果listener
     */
    private OnVerifyListener verifyListener = null;
    /**
     * 扫码回调listener
     */
    private OnCodeScannerListener codeScannerListener = null;
    /**
     * 二维码回调listener
     */
    private OnQRCodeListener qrCodeListener = null;
    private OnExtendFuncListener extendFuncListener = null;

    /**
     * Captured through runOnUiThread in setCtx. If setCtx runs on the UI thread, the id is stored
     * at once; otherwise it stays 0 until the posted runnable runs. runOrderCheck only logs it.
     */
    protected long uiThreadId = 0;

    // OpenGL 环境相关数据
    private GLSurfaceView glSurfaceView = null;
    /**
     * Holds runnables posted to the GL thread while glThreadEnabled is false. surfaceChanged
     * copies them into the GLSurfaceView and then clears the queue; resetFields also clears it.
     */
    private BlockingQueue<Runnable> glEventQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Turned on by surfaceCreated and off by surfaceDestroyed and resetFields. runOnGLThread reads
     * it to choose between posting directly and queueing.
     */
    private boolean glThreadEnabled = false;
    protected static final int SDK_MODE_NO_GAMESERVER = 1;
    protected static final int SDK_MODE_GAMESERVER = 0;

    // orderId -> time the order was first checked
    private Map<String, String> propMap = new HashMap<String, String>();

    /**
     * 当前所有的渠道SDK
     */
    // 记录所有子SDK实例
    // 子类实例映射
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    /**
     * 登录渠道SDK
     */
    // 记录所有登录SDK实例
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    /**
     * Channel names are added by initSdkAt right after each init() call returns, not when that
     * init reports back. The lifecycle handlers skip any SDK whose CALL_LIFECYCLE_AFTER_INIT is
     * nonzero until its channel name is in this list.
     */
    private List<String> initedChannels = new ArrayList<String>();
    /**
     * Extra order-creation fields added by setJFPayMap. The default getJfPaylMap returns this live
     * map, and createOrder copies every pay child's fields into whatever that method returns, so
     * with the default those child entries stay in this map after the order.
     */
    private Map<String, String> featureMap = new HashMap<String, String>();

    /**
     * Prefixes followed by a role id, for the per-role records in the "UniSDKServer" preferences.
     * queryMpayResult, ntVerifyOrder and VerifyOrderCallback write the same literal strings
     * directly.
     */
    protected static final String ORDERS_ENCRYPTED_PREFIX = "OrdersEncrypted_";
    protected static final String ORDERS_CREATED_PREFIX = "OrdersCreated_";

    /**
     * Alert text that checkGameConfig shows when JF_GAMEID or JF_LOG_KEY is empty.
     */
    private static String configMissingMessage = "\u672a\u914d\u7f6eGAMEID\u6216\u8005LOG_KEY";
    /**
     * The same key, as a literal, marks the first open in the "UniSDK" preferences. initSdkAt
     * attempts the open log only while the flag is still true and sets it to false right after,
     * even if saveLogToJFOnOpen returned early.
     */
    protected static final String UNISDK_FIRST_OPEN = "UniSDK_FirstOpen";

    /**
     * 604800, which is seven days counted in seconds (7 × 24 × 3600).
     */
    protected static final long ORDER_TTL = 7 * 24 * 3600;
    protected static String IMEI;
    /**
     * login授权登录时传输给服务器的额外参数map
     */
    private Map<String, String> authExtraParams = new HashMap<String, String>();

    private String extraInfo;

    // 协议合并回调
    private OnProtocolFinishListener protocolFinishListener = null;

    /**
     * Becomes true the first time flushPendingExtendCalls runs on this instance, from
     * handleOnResume or ntLogin. Until then extendFuncCall only queues its JSON. Nothing in this
     * class sets it back to false; resetFields leaves it, and the queue, as they are.
     */
    private boolean extendFuncReady = false;
    // extend function calls queued until extendFuncReady is set
    private List<String> pendingExtendCalls = new ArrayList<String>();

    /**
     * Result handler given to the "UniSDK" queue in ntInit. It returns true only for an empty
     * result, and false for every non-empty result, tagged or not. What the queue does with that
     * boolean is decided inside HTTPQueue.
     */
    private HTTPCallback httpCallback = new HTTPCallback() {

        @Override
        public boolean processResult(String result, String transParam) {
            UniSdkUtils.i("UniSDK Base", String.format("processResult result=%s, transParam=%s", result,
                    transParam));

            if (TextUtils.isEmpty(result)) {
                return true;
            }

            // The DRPF and DETECT branches are empty, so those tags reach the final return false
            // like any tag not listed.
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

    /**
     * A Hashtable rejects null keys and values, which is why setPropStr removes the key when given
     * a null value.
     */
    //property
    private Hashtable<String, String> propTable = new Hashtable<String, String>();
    /**
     * Set to true only inside the finishInit callback of this instance's own init, and set back to
     * false by resetFields. ntInit stops early once it is true, but a second ntInit made before
     * the first init finishes will run the whole sequence again.
     */
    protected boolean hasInit = false;
    /**
     * 启动时间
     */
    private long initStartTime;
    private long initEndTime;
    /**
     * 上次调用登录的时间
     */
    private long anonymousLoginTime;
    /**
     * Millisecond timestamps that getDetectData uses for time_cost: loginStartTime minus
     * anonymousLoginTime for login records, and checkOrderTime minus payStartTime for payment
     * records.
     */
    private long loginStartTime;
    private long payStartTime;
    private long checkOrderTime;
    private Hashtable<String, String> extraPropTable = new Hashtable<String, String>();
    /**
     * Created in setupAfterLogin, only when a child is registered under ALY_CHANNEL and only once.
     * While it is null, every allyPayEnabled and payDisabled check in this class is skipped.
     */
    private PayChannelManager payChannelManager;

    /**
     * 默认的移动支付方式
     */
    // =================================================================================================================
    // ===== 通用属性
    // =================================================================================================================
    private String cmccPaytype;

    //Sdkbase TAG
    private static final String TAG = "UniSDK Base";

    /**
     * Channel name that replaces the pay channel whenever payChannelManager.allyPayEnabled() is
     * true. getPayChannel, getPayChannelByPid, ntCheckOrder, createOrder and processOrder all
     * apply it.
     */
    static final String ALY_CHANNEL = "allysdk";

    /**
     * 抽象类的构造方法
     *
     * @param ctx  主界面的Activity
     */
    public SdkBase(Context ctx) {
        // All construction work happens in setCtx, including reading the channel asset through
        // getChannel(). Java runs this constructor before a subclass's field initialisers, so
        // getChannel and getSDKVersion overrides called here see those fields at their default
        // values. sdkInstMap is still empty at this point, so the loops over children in setCtx do
        // nothing.
        setCtx(ctx);
    }

    /**
     * Builds the JSON login-auth body that setLoginSauthInfo and requestSdkUid store as
     * SAUTH_JSON. A missing JF_GAMEID only shows an alert, which casts myCtx to Activity; the JSON
     * is still built with whatever values getPropStr returns.
     */
    private String getJFSauthJson() {

        String gsuid = getPropStr("JF_GAMEID");
        if (TextUtils.isEmpty(gsuid)) {
            StrUtil.showAlertDialog(((Activity) myCtx), "",
                    "请在assets\\xxx_data中配置JF_GAMEID");
        }

        String sessionid = getPropStr("SESSION");

        String sdkVersion = getSDKVersion(getChannel());

        JSONObject sauthJson = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null, so an unset property leaves
            // its field out of the JSON entirely rather than sending a JSON null.
            sauthJson.put("gameid", gsuid);
            sauthJson.put("login_channel", getChannel());
            sauthJson.put("app_channel", getAppChannel());
            sauthJson.put("platform", getPlatform());
            sauthJson.put("sdkuid", getPropStr("UIN"));
            sauthJson.put("udid", getUdid());
            sauthJson.put("sessionid", sessionid);
            sauthJson.put("sdk_version", sdkVersion);
            sauthJson.putOpt("is_unisdk_guest", hasGuestLogined() ? 1 : 0);
            sauthJson.put("ip", getPropStr("LOCAL_IP", "127.0.0.1"));
            String jfAimInfo = getPropStr("JF_AIM_INFO");
            sauthJson.put("aim_info", jfAimInfo);
            // PRI_SAC and PRI_SP are the app channel and platform copied by saveChannelAndPlatform
            // during ntInit. When they are unset, empty strings are sent so that both keys stay in
            // the JSON.
            String priStr = getPropStr("PRI_SAC");
            String priSp = getPropStr("PRI_SP");
            sauthJson.put("source_app_channel", TextUtils.isEmpty(priStr) ? "" : priStr);
            sauthJson.put("source_platform", TextUtils.isEmpty(priSp) ? "" : priSp);
            //对authExtraParams中的参数进行组装
            for (String key : authExtraParams.keySet()) {
                // Extra parameters are written after the standard fields, so an extra with the
                // same name replaces the standard value. client_login_sn is written after them and
                // replaces any extra with that name.
                sauthJson.put(key, authExtraParams.get(key));
            }
            // 登录流水号
            sauthJson.put("client_login_sn", SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN"));
        } catch (JSONException e) {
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
        // Checks a log record supplied by the game and passes it to the four-argument
        // dispatchDrpf. getString throws when a key is missing, and that is mapped to the same
        // code as an empty value. Example: {"project":"p","source":"s"} returns DRPF_ERR_NO_TYPE
        // (3) and nothing is sent.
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

        // The four-argument dispatchDrpf receives project as the action that names the default log
        // URL, followed by source and type. ret is 0 here, so DRPF_SUCCESS is returned as soon as
        // the send has been started.
        dispatchDrpf(extraJson, project, source, type);
        return ret;
    }

    /**
     * Base hook that setupAfterLogin calls on every pay child and then on this instance. Here it
     * only restarts the login timer that getDetectData uses, so an override that does not call
     * super loses that timing.
     */
    public void anonymousLogin() {
        anonymousLoginTime = System.currentTimeMillis();
    }

    /**
     * Shape shared by most *Finished callbacks below. When the listener is missing, the method
     * logs and returns. Otherwise it posts the call to the GL thread when the listener's thread
     * property is 2, and to myCtx's UI thread for any other value. The listener field is read
     * again inside the runnable, when it runs.
     */
    public void applyFriendFinished(final boolean success) {
        if (queryFriendListener == null) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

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

    /**
     * Reads PUSH_CALLER_THREAD, which setPushListener and setConnectListener both write, so
     * whichever of the two was called last decides the thread.
     */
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

    /**
     * Last step for every order result. It stamps the pay end time, writes a client log, and sends
     * a detect record: id 39 with a pay log for statuses 1, 2 and 10, id 9 for any other status.
     * Next it queues a server-side check where configured. innerOrderCallback runs last, after any
     * server query has been queued.
     */
    public void checkOrderDone(OrderInfo info) {
        checkOrderTime = System.currentTimeMillis();
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "checkOrderDone_call");
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
        }
        saveClientLog(info, extraJson.toString());

        int orderStatus = info.getOrderStatus();
        if (2 != orderStatus && 1 != orderStatus && 10 != orderStatus) {
            uploadDetectData(getDetectData(9, orderStatus, info.getOrderErrReason()));
        } else {
            uploadDetectData(getDetectData(39, orderStatus, info.getOrderErrReason()));
            saveLogToJFOnPay(info);
        }

        // GAS3 projects, and web payments when GAS3 web is on, are checked through JfGas.
        // Otherwise a server query is made for web payments, or when REQUEST_UNISDK_SERVER is on.
        // If none of these apply, the game only gets the callback. The features are read from
        // SdkMgr's instance.
        if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")
                || (info.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
            new JfGas((SdkBase) SdkMgr.getInst()).checkOrder(info);
        } else if (info.isWebPayment() || SdkMgr.getInst().hasFeature("REQUEST_UNISDK_SERVER")) {
            queryMpayResult(info);
        }
        innerOrderCallback(info);
    }

    protected void checkRealName(RealNameUpdate.RealNameUpdateListener listener) {
        RealNameUpdate.checkRealName(this, listener);
    }

    /**
     * Chooses which child handles payment for a product from its per-channel pids. A null or empty
     * sdkPids, or no pay children at all, gives the login channel. The count of telecom SDKs
     * includes this instance when its own channel is one of them.
     */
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

        for (String pid : sdkPids.keySet()) {
            // The first key of sdkPids that names a registered child wins, in sdkPids' own
            // iteration order. A telecom key is skipped when more than one telecom SDK is present,
            // unless the SIM maps to it or that child sets HAS_3N to 1. Example: two telecom
            // children and a SIM that maps to neither, with no HAS_3N, gives the login channel.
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

    /**
     * Picks its thread from CODESCANNER_CALLER_THREAD, which setCodeScannerListener writes.
     */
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

    /**
     * Uses the same PUSH_CALLER_THREAD key as the push callbacks.
     */
    public void connectToChannelFinished(final int code) {
        if (connectListener == null) {
            UniSdkUtils.e("UniSDK Base", "connectListener not set");
            return;
        }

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

    /**
     * Unlike the friend and push callbacks, mode 1 calls the listener directly on the current
     * thread instead of posting to the UI thread. continueDone, exitDone, getNoticeMsgDone,
     * innerOrderCallback, logoutDone, leaveSdk, startupDone and notifyLoginDone behave the same
     * way.
     */
    public void consumeOrderDone(final OrderInfo orderInfo) {
        if (orderListener == null) {
            UniSdkUtils.e("UniSDK Base", "OnOrderCheckListener not set");
            return;
        }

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

    /**
     * Reads CONTINUE_CALLER_THREAD, which setContinueListener and setReceiveMsgListener both
     * write.
     */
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

    /**
     * Decides how an order is created once the gates in runOrderCheck have passed. When the new
     * procedure is on, OrderFunction handles the whole step on SdkMgr's instance.
     */
    public void continueOrderSetting(final OrderInfo orderInfo, boolean allowQueryProduct) {
        if (useNewSdkProcedure()) {
            OrderFunction.continueOrderSetting((SdkBase) SdkMgr.getInst(), orderInfo);
            return;
        }

        // A product not registered with OrderInfo gets one GAS3 product query when allowed. The
        // method then calls itself with allowQueryProduct false, so the query happens at most once
        // per order. A product that is still missing and is not a cart order fails with status 7
        // through checkOrderDone.
        if (!OrderInfo.hasProduct(orderInfo)) {
            // 商品不存在时，gas3先向服务器查询商品再继续
            if (allowQueryProduct && (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")
                    || SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
                new JfGas(this).queryProduct(new JfGas.QueryProductCallback() {
                    @Override
                    public void callbackResult() {
                        continueOrderSetting(orderInfo, false);
                    }
                });
                return;
            }
            if (!orderInfo.isCartOrder()) {
                UniSdkUtils.e("UniSDK Base",
                        "\u9053\u5177\u7f16\u53f7 " + orderInfo.getProductId()
                        + " \u4e0d\u5b58\u5728\uff0c\u4f7f\u7528gas3\u7684\u6e38\u620f\uff0c\u8bf7\u68c0\u67e5jelly\u4e0a\u9762\u662f\u5426\u5df2\u7ecf\u914d\u7f6e\u597d\u5546\u54c1\u4ee5\u53caUNISDK_JF_GAS3_URL\u662f\u5426\u8bbe\u7f6e\u6b63\u786e\uff1b\u4f7f\u7528gas2\u7684\u6e38\u620f\uff0c\u8bf7\u5148\u901a\u8fc7regProduct\u6ce8\u518c\u5546\u54c1");
                orderInfo.setOrderStatus(7);
                orderInfo.setOrderErrReason("\u9053\u5177\u7f16\u53f7 " + orderInfo.getProductId()
                        + " \u4e0d\u5b58\u5728\uff0c\u4f7f\u7528gas3\u7684\u6e38\u620f\uff0c\u8bf7\u68c0\u67e5jelly\u4e0a\u9762\u662f\u5426\u5df2\u7ecf\u914d\u7f6e\u597d\u5546\u54c1\u4ee5\u53caUNISDK_JF_GAS3_URL\u662f\u5426\u8bbe\u7f6e\u6b63\u786e\uff1b\u4f7f\u7528gas2\u7684\u6e38\u620f\uff0c\u8bf7\u5148\u901a\u8fc7regProduct\u6ce8\u518c\u5546\u54c1");
                checkOrderDone(orderInfo);
                return;
            }
        }

        // This is true when neither GAS3 nor (a web payment with GAS3 web) applies. Only non-web
        // orders without REQUEST_UNISDK_SERVER go straight to processOrder; the others are first
        // created on the SDK server by createOrder.
        if (!SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")
                && (!orderInfo.isWebPayment() || !SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
            if (!orderInfo.isWebPayment() && !hasFeature("REQUEST_UNISDK_SERVER")) {
                processOrder(orderInfo);
            } else {
                createOrder(orderInfo);
            }
        } else {
            // JfGas is always built on SdkMgr's instance, whichever instance is running this
            // method.
            new JfGas((SdkBase) SdkMgr.getInst()).createOrder(orderInfo);
        }
    }

    /**
     * Picks its thread from CODESCANNER_CALLER_THREAD, the key written by setCodeScannerListener.
     */
    protected void createQRCodeDone(final String result) {
        if (qrCodeListener == null) {
            UniSdkUtils.e("UniSDK Base", "OnQRCodeListener not set");
            return;
        }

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
        // Short form used for activation events. It writes project (from XM_GAMEID), source
        // "sdk_p1" and type into the JSON itself, then sends through the four-argument form.
        // putOpt skips a null XM_GAMEID, so project is then left out of the JSON, while the null
        // is still passed on as the project argument.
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

    /**
     * Defaults isValidate to true, so the value passes through StrUtil.validate before it is
     * stored.
     */
    protected void doConfigVal(JSONObject config, String key) {
        doConfigVal(config, key, true);
    }

    @Override
    public void exit() {
        // Closes both shared HTTP queues before tearing down the tree. A child's exit closes the
        // same two queue instances again and resets the child itself. Children in loginSdkInstMap
        // are not exited.
        HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).close();
        HTTPQueue.getInstance("PAY").close();
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).exit();
        }
        // Recurses into the pay children once more and then empties sdkInstMap. After this myCtx
        // is null, so any nt* method that casts the context will throw.
        resetFields();
    }

    /**
     * Calls exitApp on the current thread in mode 1.
     */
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
     * Sends a JSON event up to the game's extend-func listener. Until flushPendingExtendCalls has
     * run on this instance, calls are only stored, in arrival order, and are replayed later.
     * guestNotAllowCallback, the realname status and the SDK switch results all reach the game
     * through here.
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

        // In mode 2 the listener is checked again inside the runnable, because it can be cleared
        // before the GL thread runs. In other modes it is copied into a local variable, so the
        // null check and the call use the same reference.
        if (getPropInt("EXTEND_FUNC_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.d2("UniSDK Base",
                            "runOnGLThread, onExtendFuncCall: json=" + json + ", current thread="
                            + Thread.currentThread().getId());
                    if (extendFuncListener != null) {
                        extendFuncListener.onExtendFuncCall(json);
                    }
                }
            });
        } else {
            UniSdkUtils.d2("UniSDK Base",
                    "runOnUIThread/runOnCallerThread, onExtendFuncCall: json=" + json + ", current thread="
                    + Thread.currentThread().getId());
            OnExtendFuncListener listener = extendFuncListener;
            if (listener != null) {
                listener.onExtendFuncCall(json);
            }
        }
    }

    /**
     * Makes a new serial for each login: an MD5 hash, through HashUtil, of UDID, current millis, a
     * random number from 0 to 999999999 padded to nine digits, UIN and SESSION, joined with
     * underscores, as in "udid_<millis>_000012345_<uin>_<session>". It is stored on SdkMgr's
     * instance, where both auth payload builders read it.
     */
    protected void genClientLoginSn() {
        String clientLoginSn = HashUtil.calculateStrHash("MD5",
                UniSdkUtils.getDeviceUDID(myCtx) + "_" + System.currentTimeMillis() + "_"
                + String.format(Locale.US, "%09d", Integer.valueOf(new Random().nextInt(1000000000))) + "_"
                + getPropStr("UIN") + "_" + getPropStr("SESSION"));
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
        return getPropInt("CC_PERFORMANCE", -1);
    }

    // 按IMSI前缀判断运营商
    @Override
    public String getCCTypeByImsi() {
        // The first prefix that matches, in the order written, decides the result. A null IMSI, or
        // a prefix not listed, gives CCTYPE_UNKNOW.
        String imsi = UniSdkUtils.getMobileIMSI(myCtx);
        if (imsi == null)
            return "CCTYPE_UNKNOW";

        if (imsi.startsWith("46000") ||
                imsi.startsWith("46002") ||
                imsi.startsWith("46007")) {
            return "CCTYPE_CMCC";
        } else if (imsi.startsWith("46001") || imsi.startsWith("460006")) {
            return "CCTYPE_CUCC";
        } else if (imsi.startsWith("46003") ||
                imsi.startsWith("460005") ||
                imsi.startsWith("460011")) {
            return "CCTYPE_CTCC";
        } else {
            return "CCTYPE_UNKNOW";
        }
    }

    @Override
    public int getCCWindowState() {
        return getPropInt("CC_WINDOW_STATE", 0);
    }
    @Override
    public String getChannelByImsi() {
        // Maps each operator type to one fixed channel key. isValidTelecomChannel and
        // ntOpenExitView use it to find the SIM's channel.
        String opType = getCCTypeByImsi();
        if (opType.equals("CCTYPE_CMCC")) {
            return "mm_10086";
        } else if (opType.equals("CCTYPE_CUCC")) {
            return "wo_app";
        } else if (opType.equals("CCTYPE_CTCC")) {
            return "play_telecom";
        } else {
            return "CHANNEL_UNKNOW";
        }
    }

    @Override
    public String getChannelByImsiEx() {
        // Like getChannelByImsi, except that the CCTYPE_CMCC case chooses between the two channel
        // keys that belong to it. cmccPaytype is used when needCmccPayType() holds. Otherwise the
        // key that is present as a child or as this channel is used, preferring mm_10086, which is
        // also the result when neither is present.
        String opType = getCCTypeByImsi();
        if (opType.equals("CCTYPE_CMCC")) {
            if (needCmccPayType()) {
                return cmccPaytype;
            } else if (sdkInstMap.containsKey("mm_10086") || getChannel().equals("mm_10086")) {
                return "mm_10086";
            } else if (sdkInstMap.containsKey("g_10086") || getChannel().equals("g_10086")) {
                return "g_10086";
            } else {
                return "mm_10086";
            }
        } else if (opType.equals("CCTYPE_CUCC")) {
            return "wo_app";
        } else if (opType.equals("CCTYPE_CTCC")) {
            return "play_telecom";
        } else {
            return "CHANNEL_UNKNOW";
        }
    }
    /**
     * 查询已扣订单
     *
     */
    public List<OrderInfo> getCheckedOrders() {
        // 默认不支持此功能.
        return new ArrayList<OrderInfo>();
    }
    /**
     * 获取异常检测数据
     */
    public String getDetectData(int detectId, int info, String error) {
        // Builds the JSON string for uploadDetectData, or returns null when NOT_ENABLE_DETECT is
        // set, in which case uploadDetectData skips it. A JSONException only logs, and the partly
        // filled object is still returned.
        if (SdkMgr.getInst().hasFeature("NOT_ENABLE_DETECT")) {
            UniSdkUtils.w("UniSDK Base", "NOT_ENABLE_DETECT");
            return null;
        }

        JSONObject detectObj = new JSONObject();
        long timecost = 0L;
        try {
            // detectId picks the time pair. Ids 7 and 0x25 (37) use init times, 8 and 0x26 (38)
            // login times, 9 and 0x27 (39) pay times. Ids 8 and 9 also add error_log; for example,
            // id 9 with info 3 and error "x" gives "SDK Pay failed. errorCode: 3, reason: x". Any
            // other id keeps time_cost at 0.
            switch (detectId) {
                case 0x07:
                    timecost = initEndTime - initStartTime;
                    break;
                case 0x08:
                    detectObj.put("error_log", "SDK Login failed. STATE : " + info);
                    timecost = loginStartTime - anonymousLoginTime;
                    break;
                case 0x09:
                    detectObj.put("error_log", "SDK Pay failed. errorCode: " + info + ", reason: " + error);
                    timecost = checkOrderTime - payStartTime;
                    break;
                case 0x025:
                    timecost = initEndTime - initStartTime;
                    break;
                case 0x026:
                    timecost = loginStartTime - anonymousLoginTime;
                    break;
                case 0x027:
                    timecost = checkOrderTime - payStartTime;
                    break;
                default:
                    break;
            }

            detectObj.put("collect_condition", "" + detectId);
            detectObj.put("transid", UniSdkUtils.getTransid(myCtx));
            detectObj.put("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            detectObj.put("user_id", SdkMgr.getInst().getPropStr("UIN"));
            String gameid = SdkMgr.getInst().getPropStr("XM_GAMEID");
            if (TextUtils.isEmpty(gameid)) {
                gameid = SdkMgr.getInst().getPropStr("JF_GAMEID");
            }
            detectObj.put("product", gameid);
            // push_time is in whole seconds, while time_cost is the millisecond difference.
            long pushTime = System.currentTimeMillis() / 1000L;
            detectObj.put("push_time", "" + pushTime);
            detectObj.put("data_source", "unisdk");
            // 0x3c is 60, the id ntInit sends at startup, so that record carries no time_cost.
            if (detectId != 0x3c) {
                detectObj.put("time_cost", "" + timecost);
            }
            detectObj.put("os", "Android");
            detectObj.put("os_version", Build.VERSION.RELEASE);
            detectObj.put("mobile_type", Build.BRAND + " " + Build.MODEL);
            detectObj.put("network_type", NetConnectivity.getNetworkType(myCtx));
            detectObj.put("device_id", UniSdkUtils.getDeviceUDID(myCtx));
            detectObj.put("channel_name", SdkMgr.getInst().getChannel());
            detectObj.put("engine_version", SdkMgr.getInst().getPropStr("ENGINE_VERSION"));
            detectObj.put("res_version", SdkMgr.getInst().getPropStr("RESOURCE_VERSION"));
            detectObj.put("version_code", UniSdkUtils.getAppVersionCode(myCtx));
            detectObj.put("bundle_version", UniSdkUtils.getAppVersionName(myCtx));
        }
        catch(JSONException e) {
            UniSdkUtils.w("UniSDK Base", "detect jsonStr parse error");
            e.printStackTrace();
        }

        return detectObj.toString();
    }
    /**
     * 设备编号，未设置时返回 unknown_device
     */
    public String getDeviceId() {
        // fillDeviceId stores DEVICE_ID during ntInit, so the fallback only applies before ntInit
        // or after resetFields. A stored empty string is returned as it is.
        String deviceId = getPropStr("DEVICE_ID");
        if (deviceId == null) {
            deviceId = "unknown_device";
        }
        return deviceId;
    }
    @Override
    public String getFFChannelByPid(String pid) {
        return getPayChannelByPid(pid);
    }

    protected GLSurfaceView getGlView() {
        return glSurfaceView;
    }
    /**
     * 游戏id，优先取 YY_GAMEID，为空时取 JF_GAMEID
     */
    public String getInnerGameId() {
        // Both ids are read from SdkMgr's instance, so a child returns the root's game id.
        String innerGameId = SdkMgr.getInst().getPropStr("YY_GAMEID");

        if (TextUtils.isEmpty(innerGameId))
            innerGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");

        return innerGameId;
    }

    /**
     * Returns the live featureMap, not a copy. createOrder merges every child's map into the map
     * returned here, which then keeps those entries.
     */
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        return featureMap;
    }

    /**
     * Returns the live authExtraParams map. Changes made through it show up in the next SAUTH_JSON
     * and SAUTH_STR that are built.
     */
    public Map<String, String> getJfSauthChannelMap() {
        return authExtraParams;
    }

    /**
     * Returns the live map, so callers can add or remove login children directly.
     */
    public Map<String, SdkBase> getLoginSdkInstMap() {
        return loginSdkInstMap;
    }

    /**
     * Picks its thread from CONTINUE_CALLER_THREAD, not from the LOGIN_CALLER_THREAD key that
     * setStartupListener writes.
     */
    public void getNoticeMsgDone(final String msg) {
        if (startupListener == null) {
            UniSdkUtils.e("UniSDK Base", "startupListener not set");
            return;
        }
        if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    startupListener.getNoticeMsgDone(msg);
                }
            });
        } else {
            startupListener.getNoticeMsgDone(msg);
        }
    }

    @Override
    public String getPayChannel() {
        // Joins, with "+", the channel of every pay child that does not set INNER_MODE_NO_PAY to
        // 1, in HashMap order; children a and b give "a+b" or "b+a". This instance's own channel
        // is not included, so with no pay children the result is empty, and saveLogToJFOnOpen then
        // falls back to getChannel().
        if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
            return "allysdk";
        }

        StringBuilder chanterms = new StringBuilder();
        for (String channel : sdkInstMap.keySet()) {
            SdkBase subSDK = sdkInstMap.get(channel);
            if (1 == subSDK.getPropInt("INNER_MODE_NO_PAY", 0)) {
                continue;
            }
            if (chanterms.length() > 0) {
                chanterms.append("+");
            }
            chanterms.append(subSDK.getChannel());
        }
        return chanterms.toString();
    }

    @Override
    public String getPayChannelByPid(String pid) {
        // Returns "" rather than null for a pid that OrderInfo does not know, so callers can call
        // equals on the result safely.
        if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
            return "allysdk";
        }

        String channel = "";
        if (OrderInfo.hasProduct(pid)) {
            OrderInfo goodsInfo = new OrderInfo(pid);
            channel = goodsInfo.getOrderChannel();
            if (needCmccPayType() && (channel.equals("g_10086") || channel.equals("mm_10086"))) {
                channel = cmccPaytype;
            }
        }
        return channel;
    }

    public PayChannelManager getPayChannelManager() {
        return payChannelManager;
    }

    @Override
    public String getPropStr(String key) {
        // The key is normalised by convertPropKey before any lookup, so aliases such as UID read
        // UIN. SDC_LOG_* keys, DCTOOL_DEVICEINFO, UDID, UNISDK_DEVICE_ID and OAID are always
        // computed and never read from propTable, even when a value is stored under them.
        final String finalKey = convertPropKey(key);

        if(finalKey.startsWith("SDC_LOG"))
            return getSdcLogValue(finalKey);

        // Names the token field added to SAUTH_STR and SAUTH_JSON: sdk_token when
        // ENABLE_CLIENT_CHECK_REALNAME is exactly "1", otherwise gas_token. It reads propTable
        // directly.
        String sasTokenKey;
        boolean isCheckRealName = false;
        if (propTable.containsKey("ENABLE_CLIENT_CHECK_REALNAME") && "1".equals(propTable.get("ENABLE_CLIENT_CHECK_REALNAME"))) {
            isCheckRealName = true;
        }
        if (isCheckRealName) {
            sasTokenKey = "sdk_token";
        } else {
            sasTokenKey = "gas_token";
        }
        // The step, step2 and token suffixes are added on each read and never written back, so
        // repeated reads do not pile up suffixes. The token is URL-encoded; for example, a stored
        // "gameid=g" with the token "a b" reads as "gameid=g&step=…&step2=…&gas_token=a+b".
        if ("SAUTH_STR".equals(finalKey)) {
            if (propTable.containsKey(finalKey)) {
                String prop = propTable.get(finalKey);
                prop += "&step=" + UniSdkUtils.a(myCtx, 0x00) + "&step2=" + UniSdkUtils.a(myCtx, 0x01);
                if (propTable.containsKey("UNISDK_JF_GAS_TOKEN")) {
                    String token = propTable.get("UNISDK_JF_GAS_TOKEN");
                    if (!TextUtils.isEmpty(token)) {
                        try {
                            token = URLEncoder.encode(token, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            UniSdkUtils.d("UniSDK Base", "UnsupportedEncodingException"+e.getMessage());
                        }
                        prop += "&" + sasTokenKey + "=" + token;
                    }

                }
                return prop;
            }
        }
        // The JSON form gets the same extra fields through StrUtil.getAppendedJsonStr. Here the
        // token is added without URL encoding, and only when it is non-empty.
        if ("SAUTH_JSON".equals(finalKey)) {
            if (propTable.containsKey(finalKey)) {
                String prop = null;
                String propStr = propTable.get("UNISDK_JF_GAS_TOKEN");
                if (!TextUtils.isEmpty(propStr)) {
                    String[] keys = new String[]{"step", "step2", sasTokenKey};
                    String[] values = new String[]{UniSdkUtils.a(myCtx, 0x00), UniSdkUtils.a(myCtx, 0x01), propStr};
                    prop = StrUtil.getAppendedJsonStr(propTable.get(finalKey), keys, values);
                } else {
                    String[] keys = new String[]{"step", "step2"};
                    String[] values = new String[]{UniSdkUtils.a(myCtx, 0x00), UniSdkUtils.a(myCtx, 0x01)};
                    prop = StrUtil.getAppendedJsonStr(propTable.get(finalKey), keys, values);
                }
                return prop;
            }
        }
        // Built fresh from device queries on every read. getRamMemory must return at least two
        // entries, or the indexing below throws.
        if ("DCTOOL_DEVICEINFO".equals(finalKey)) {
            JSONObject deviceInfoJson = new JSONObject();
            String network_type = UniSdkUtils.ntGetNetworktype(myCtx);
            String[] mems = UniSdkUtils.getRamMemory(myCtx);
            String cpu_type = UniSdkUtils.ntGetCpuName();
            String cpu_cock = UniSdkUtils.getCurCpuFreq();
            String deviceid = UniSdkUtils.getDeviceUDID(myCtx);
            try {
                deviceInfoJson.put("network_type", network_type);
                deviceInfoJson.put("mem_total", mems[0]);
                deviceInfoJson.put("mem_idle", mems[1]);
                deviceInfoJson.put("cpu_model", cpu_type);
                deviceInfoJson.put("cpu_clockspeed", cpu_cock);
                deviceInfoJson.put("device_id", deviceid);
                String mobileType = UniSdkUtils.getMobildBrand() + " " + UniSdkUtils.getMobileModel();
                deviceInfoJson.put("mobile_type", mobileType);
                deviceInfoJson.put("os", "Android");
                deviceInfoJson.put("os_version", UniSdkUtils.getMobileVersion());
                deviceInfoJson.put("transid", UniSdkUtils.getTransid(myCtx));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UniSdkUtils.i("UniSDK Base", "SdkBase [getPropStr] json="+deviceInfoJson.toString());
            return deviceInfoJson.toString();
        }
        if ("UDID".equals(finalKey)) {
            return UniSdkUtils.getDeviceUDID(myCtx);
        }
        if ("UNISDK_DEVICE_ID".equals(finalKey)) {
                return UniSdkUtils.getUnisdkDeviceId(myCtx);
        }

        if ("OAID".equals(finalKey)) {
            return UniSdkUtils.getOAID(myCtx);
        }

        // Plain stored values are checked before TRANS_ID, so a stored TRANS_ID overrides the
        // computed one.
        final String valueExist = propTable.containsKey(finalKey) ? propTable.get(finalKey) : null;
        if (valueExist != null) {
            return valueExist;
        }
        if ("TRANS_ID".equals(finalKey)) {
            return UniSdkUtils.getTransid(myCtx);
        }
        return null;
    }

    @Override
    public int getPropInt(String name, int defalutVal) {
        // A missing, empty or non-numeric value returns the default. Feature flags are read this
        // way, so "1" and "2" both count as on in hasFeature, while "true" counts as off.
        String value = getPropStr(name);
        if (value == null) {
            return defalutVal;
        }
        int ret = defalutVal;
        try {
            ret = Integer.parseInt(value);
        } catch (Exception e) {
            ret = defalutVal;
        }
        return ret;
    }
    @Override
    public String getSDKVersion(String payChannel) {
        // Collects the version of every instance whose channel equals payChannel: this instance
        // first, then matching pay children, joined with "+". Children are matched by
        // getChannel(), not by their map key. A channel that nothing matches gives "".
        StringBuilder sdkVer = new StringBuilder();
        if (payChannel.equals(getChannel())) {
            sdkVer.append(getSDKVersion());
        }

        for (String channel : sdkInstMap.keySet()) {
            SdkBase subSDK = sdkInstMap.get(channel);
            if (payChannel.equals(subSDK.getChannel())) {
                if (sdkVer.length() > 0) {
                    sdkVer.append("+");
                }
                sdkVer.append(subSDK.getSDKVersion());
            }
        }

        return sdkVer.toString();
    }
    public Map<String, SdkBase> getSdkInstMap() {
        return sdkInstMap;
    }

    /**
     * The "UniSDK" preferences hold the first-open flag.
     */
    protected SharedPreferences getSharedPref() {
        return myCtx.getSharedPreferences("UniSDK", Context.MODE_PRIVATE);
    }

    /**
     * The "UniSDKServer" preferences hold the per-role OrdersCreated_ and OrdersEncrypted_
     * records, plus one entry per order under its "roleid,sn" key.
     */
    protected SharedPreferences getSharedPrefUniSDKServer() {
        return myCtx.getSharedPreferences("UniSDKServer", Context.MODE_PRIVATE);
    }
    @Override
    public String getUdid() {
        // getPropStr("UDID") is always computed from the device, so "unknown" is returned only
        // when that computation gives null or an empty string.
        return getPropStr("UDID", "unknown");
    }
    @Override
    public String getUserInfo(String type) {
        // type is treated as a property key, aliases and computed keys included.
        return getPropStr(type);
    }

    /**
     * 通知推送数据获取完成
     */
    public void getUserPushFinished(final boolean isNew) {
        // Reads PUSH_CALLER_THREAD.
        if (pushListener == null) {
            UniSdkUtils.e("UniSDK Base", "pushListener not set");
            return;
        }

        if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    long threadId = Thread.currentThread().getId();
                    UniSdkUtils.i("UniSDK Base", "onGetUserPushFinished, current thread=" + threadId);
                    pushListener.onGetUserPushFinished(isNew);
                }
            });
        } else {
            ((Activity)myCtx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    long threadId = Thread.currentThread().getId();
                    UniSdkUtils.i("UniSDK Base", "onGetUserPushFinished, current thread=" + threadId);
                    pushListener.onGetUserPushFinished(isNew);
                }
            });
        }
    }

    protected void guestNotAllowCallback(String from) {
        // The JSON is built by joining strings, so from must not contain quotes or backslashes.
        // Every caller passes a fixed method name.
        extendFuncCall("{\"methodId\": \"guestNotAllow\", \"from\":\""+from+"\"}");
    }
    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // A ConcurrentModificationException, thrown when a child changes either map during the
        // loops, is swallowed. The SDKs not yet reached, this instance included, then miss the
        // event.
        try {
            for (String channel : sdkInstMap.keySet()) {
                SdkBase payer = sdkInstMap.get(channel);
                if (payer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(payer.getChannel())) {
                    continue;
                }
                payer.sdkOnActivityResult(requestCode, resultCode, data);
            }

            for (String channel : loginSdkInstMap.keySet()) {
                SdkBase loginer = loginSdkInstMap.get(channel);
                if (loginer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(loginer.getChannel())) {
                    continue;
                }
                loginer.sdkOnActivityResult(requestCode, resultCode, data);
            }

            // This instance gets the event on the same terms as the children: always when its
            // CALL_LIFECYCLE_AFTER_INIT is 0, otherwise only once its channel is in
            // initedChannels.
            if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
                sdkOnActivityResult(requestCode, resultCode, data);
            }
        } catch (ConcurrentModificationException e) {

        }
    }
    @Override
    public void handleOnBackPressed() {
        try {
            for (String channel : sdkInstMap.keySet()) {
                SdkBase payer = sdkInstMap.get(channel);
                if (payer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(payer.getChannel())) {
                    continue;
                }
                payer.sdkOnBackPressed();
            }

            for (String channel : loginSdkInstMap.keySet()) {
                SdkBase loginer = loginSdkInstMap.get(channel);
                if (loginer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(loginer.getChannel())) {
                    continue;
                }
                loginer.sdkOnBackPressed();
            }

            if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
                sdkOnBackPressed();
            }
        } catch (ConcurrentModificationException e) {

        }
    }
    @Override
    public void handleOnConfigurationChanged(Configuration newConfig) {
        // There is no ConcurrentModificationException catch here, unlike the pause, resume and
        // stop handlers, so such an exception reaches the host. WebViewProxy gets the change
        // whatever the gating decided.
        UniSdkUtils.d("UniSDK Base", "handleOnConfigurationChanged...");
        for (String channel : sdkInstMap.keySet()) {
            SdkBase payer = sdkInstMap.get(channel);
            if (payer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(payer.getChannel())) {
                continue;
            }
            payer.sdkOnConfigurationChanged(newConfig);
        }

        for (String channel : loginSdkInstMap.keySet()) {
            SdkBase loginer = loginSdkInstMap.get(channel);
            if (loginer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(loginer.getChannel())) {
                continue;
            }
            loginer.sdkOnConfigurationChanged(newConfig);
        }

        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnConfigurationChanged(newConfig);
        }
        // 添加对WebViewProxy的onConfigChange()调用
        WebViewProxy.getInstance().onConfigChange(newConfig);
    }
    @Override
    public void handleOnCreate(Bundle savedInstanceState) {
        // Like the configuration handler, this one has no exception catch. A child that is gated
        // out here misses onCreate for good, since it is not replayed later.
        for (String channel : sdkInstMap.keySet()) {
            SdkBase payer = sdkInstMap.get(channel);
            if (payer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(payer.getChannel())) {
                continue;
            }
            payer.sdkOnCreate(savedInstanceState);
        }

        for (String channel : loginSdkInstMap.keySet()) {
            SdkBase loginer = loginSdkInstMap.get(channel);
            if (loginer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(loginer.getChannel())) {
                continue;
            }
            loginer.sdkOnCreate(savedInstanceState);
        }

        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnCreate(savedInstanceState);
        }
    }
    @Override
    public boolean handleOnKeyDown(int keyCode, KeyEvent event) {
        // Only this instance gets key events; children are never asked. A gated instance returns
        // false, so the host handles the key itself.
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            return sdkOnKeyDown(keyCode, event);
        } else {
            return false;
        }
    }
    @Override
    public void handleOnLowMemory() {
        // Same gating rules as onCreate, without an exception catch.
        for (String channel : sdkInstMap.keySet()) {
            SdkBase payer = sdkInstMap.get(channel);
            if (payer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(payer.getChannel())) {
                continue;
            }
            payer.sdkOnLowMemory();
        }

        for (String channel : loginSdkInstMap.keySet()) {
            SdkBase loginer = loginSdkInstMap.get(channel);
            if (loginer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(loginer.getChannel())) {
                continue;
            }
            loginer.sdkOnLowMemory();
        }
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnLowMemory();
        }
    }
    @Override
    public void handleOnNewIntent(Intent intent) {
        // Same gating rules; the Intent is passed unchanged to each SDK that is allowed.
        for (String channel : sdkInstMap.keySet()) {
            SdkBase payer = sdkInstMap.get(channel);
            if (payer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(payer.getChannel())) {
                continue;
            }
            payer.sdkOnNewIntent(intent);
        }

        for (String channel : loginSdkInstMap.keySet()) {
            SdkBase loginer = loginSdkInstMap.get(channel);
            if (loginer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(loginer.getChannel())) {
                continue;
            }
            loginer.sdkOnNewIntent(intent);
        }

        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            sdkOnNewIntent(intent);
        }
    }
    @Override
    public void handleOnPause() {
        try {
            for (String channel : sdkInstMap.keySet()) {
                SdkBase payer = sdkInstMap.get(channel);
                if (payer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(payer.getChannel())) {
                    continue;
                }
                payer.sdkOnPause();
            }

            for (String channel : loginSdkInstMap.keySet()) {
                SdkBase loginer = loginSdkInstMap.get(channel);
                if (loginer.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(loginer.getChannel())) {
                    continue;
                }
                loginer.sdkOnPause();
            }

            if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
                sdkOnPause();
            }
        } catch (ConcurrentModificationException e) {

        }
        // 添加对WebViewProxy的onPause()调用
        WebViewProxy.getInstance().onPause();
    }

    @Override
    public void handleOnRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The permission arrays are passed unchanged to every SDK that is allowed.
        try {
            for (String channel : this.sdkInstMap.keySet()) {
                SdkBase sdk = sdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            for (String channel : this.loginSdkInstMap.keySet()) {
                SdkBase sdk = loginSdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || this.initedChannels.contains(this.getChannel())) {
                sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (ConcurrentModificationException e) {
        }
    }

    @Override
    public void handleOnRestart() {
        try {
            for (String channel : this.sdkInstMap.keySet()) {
                SdkBase sdk = sdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnRestart();
            }

            for (String channel : this.loginSdkInstMap.keySet()) {
                SdkBase sdk = loginSdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnRestart();
            }

            if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || this.initedChannels.contains(this.getChannel())) {
                sdkOnRestart();
            }
        } catch (ConcurrentModificationException e) {
        }
    }

    public void handleOnRestoreInstanceState(final Bundle savedInstanceState) {
        // This method is not an interface override; the host must call it directly.
        for (String channel : this.sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(channel);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                continue;
            }
            sdk.sdkOnRestoreInstanceState(savedInstanceState);
        }

        for (String channel : this.loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(channel);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                continue;
            }
            sdk.sdkOnRestoreInstanceState(savedInstanceState);
        }

        if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || this.initedChannels.contains(this.getChannel())) {
            sdkOnRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void handleOnResume() {
        // Each SDK that gets onResume also flushes its pending extend calls right after, so events
        // queued before the first allowed resume are delivered then. A gated SDK keeps queueing
        // until ntLogin flushes it regardless of gating.
        try {
            for (String channel : this.sdkInstMap.keySet()) {
                SdkBase sdk = sdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnResume();
                sdk.flushPendingExtendCalls();
            }

            for (String channel : this.loginSdkInstMap.keySet()) {
                SdkBase sdk = loginSdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnResume();
                sdk.flushPendingExtendCalls();
            }

            if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || this.initedChannels.contains(this.getChannel())) {
                sdkOnResume();
                flushPendingExtendCalls();
            }
        } catch (ConcurrentModificationException e) {
        }
        WebViewProxy.getInstance().onResume();

        // The activation hooks on resume and stop run only with the new procedure, that is,
        // ENABLE_CLIENT_CHECK_REALNAME set to 1.
        if (useNewSdkProcedure()) {
            ActivationInfoBuilder.onResume();
        }
    }

    @Override
    public void handleOnSaveInstanceState(Bundle outState) {
        // No exception catch here, unlike the start and stop handlers.
        for (String channel : this.sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(channel);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                continue;
            }
            sdk.sdkOnSaveInstanceState(outState);
        }

        for (String channel : this.loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(channel);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                continue;
            }
            sdk.sdkOnSaveInstanceState(outState);
        }

        if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || this.initedChannels.contains(this.getChannel())) {
            sdkOnSaveInstanceState(outState);
        }
    }

    @Override
    public void handleOnStart() {
        // Same fan-out and gating as onStop; an exception stops the remaining calls.
        try {
            for (String channel : this.sdkInstMap.keySet()) {
                SdkBase sdk = sdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnStart();
            }

            for (String channel : this.loginSdkInstMap.keySet()) {
                SdkBase sdk = loginSdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnStart();
            }

            if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || this.initedChannels.contains(this.getChannel())) {
                sdkOnStart();
            }
        } catch (ConcurrentModificationException e) {
        }
    }

    @Override
    public void handleOnStop() {
        try {
            for (String channel : this.sdkInstMap.keySet()) {
                SdkBase sdk = sdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnStop();
            }

            for (String channel : this.loginSdkInstMap.keySet()) {
                SdkBase sdk = loginSdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnStop();
            }

            if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || this.initedChannels.contains(this.getChannel())) {
                sdkOnStop();
            }
        } catch (ConcurrentModificationException e) {
        }

        if (useNewSdkProcedure()) {
            ActivationInfoBuilder.onStop();
        }
    }

    @Override
    public void handleOnUserLeaveHint() {
        // Same fan-out and gating as the other catch-guarded handlers.
        try {
            for (String channel : this.sdkInstMap.keySet()) {
                SdkBase sdk = sdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnUserLeaveHint();
            }

            for (String channel : this.loginSdkInstMap.keySet()) {
                SdkBase sdk = loginSdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnUserLeaveHint();
            }

            if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || this.initedChannels.contains(this.getChannel())) {
                sdkOnUserLeaveHint();
            }
        } catch (ConcurrentModificationException e) {
        }
    }

    @Override
    public void handleOnWindowFocusChanged(boolean hasFocus) {
        UniSdkUtils.d("UniSDK Base", "handleOnWindowFocusChanged...");
        // Focus changes have no exception catch, like the configuration handler.
        for (String channel : this.sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(channel);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                continue;
            }
            sdk.sdkOnWindowFocusChanged(hasFocus);
        }

        for (String channel : this.loginSdkInstMap.keySet()) {
            SdkBase sdk = loginSdkInstMap.get(channel);
            if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                continue;
            }
            sdk.sdkOnWindowFocusChanged(hasFocus);
        }

        if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || this.initedChannels.contains(this.getChannel())) {
            sdkOnWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean hasFeature(String featureName) {
        // True when any pay child, or this instance, stores the property as a nonzero integer.
        // Login children are not consulted. Many callers ask SdkMgr.getInst() instead, and that
        // instance's answer covers its own children.
        for (String channel : this.sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(channel);
            if (sdk.getPropInt(featureName, 0) != 0) {
                return true;
            }
        }
        return !(this.getPropInt(featureName, 0) == 0);
    }

    protected boolean hasGuestLogined() {
        // Always asks SdkMgr's instance, so every child reports the root's guest state.
        return SdkMgr.getInst().hasFeature("UNISDK_GUEST_LOGIN_STATE");
    }

    protected boolean hasInitAlready() {
        if (this.hasInit) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasLogin() {
        // A guest login counts as logged in even while LOGIN_STAT is 0.
        return (getPropInt("LOGIN_STAT", 0) == 1 || hasGuestLogined());
    }

    public void innerOrderCallback(final OrderInfo info) {
        // Delivers an order result to both order listeners, orderCheckListener first. Both use
        // ORDER_CALLER_THREAD, and in mode 1 they run on the calling thread.
        if (null != this.orderCheckListener) {
            if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
                this.runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        orderCheckListener.orderCheckDone(info);
                    }
                });
            } else {
                this.orderCheckListener.orderCheckDone(info);
            }
        }

        // The error is logged only when orderListener is missing; orderCheckListener has already
        // been called above if it is set.
        if (null == this.orderListener) {
            UniSdkUtils.e("UniSDK Base", "OnOrderCheckListener not set");
            return;
        }
        if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                public void run() {
                    orderListener.orderCheckDone(info);
                }
            });
        } else {
            this.orderListener.orderCheckDone(info);
        }
    }

    /**
     * This and the other friend callbacks read FRIEND_CALLER_THREAD, which setQueryFriendListener
     * writes.
     */
    public void inviteFriendListFinished(final List<String> friends) {
        if (null == this.queryFriendListener) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "onInviteFriendListFinished, current thread=" + Thread.currentThread().getId());
                    queryFriendListener.onInviteFriendListFinished(friends);
                }
            });
        } else {
            ((Activity) this.myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "onInviteFriendListFinished, current thread=" + Thread.currentThread().getId());
                    queryFriendListener.onInviteFriendListFinished(friends);
                }
            });
        }
    }

    public void inviterListFinished(final List<AccountInfo> inviters) {
        if (null == this.queryFriendListener) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "onInviterListFinished, current thread=" + Thread.currentThread().getId());
                    queryFriendListener.onInviterListFinished(inviters);
                }
            });
        } else {
            ((Activity) this.myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "onInviterListFinished, current thread=" + Thread.currentThread().getId());
                    queryFriendListener.onInviterListFinished(inviters);
                }
            });
        }
    }

    public void isDarenUpdatedFinished(final boolean isDaren) {
        if (null == this.queryFriendListener) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "isDarenUpdateFinished, current thread=" + Thread.currentThread().getId());
                    queryFriendListener.onIsDarenUpdated(isDaren);
                }
            });
        } else {
            ((Activity) this.myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "isDarenUpdateFinished, current thread=" + Thread.currentThread().getId());
                    queryFriendListener.onIsDarenUpdated(isDaren);
                }
            });
        }
    }

    public boolean isLoginInst() {
        // Compared by identity: true only for the exact instance that SdkMgr.getInst() returns.
        return SdkMgr.getInst() == this;
    }

    public boolean isTelecomChannel(String ch) {
        // The fixed set of operator pay channel keys that choosePayChannel and
        // isValidTelecomChannel treat specially.
        return "play_telecom".equals(ch) || "play".equals(ch) || "mm_10086".equals(ch) || "g_10086".equals(ch) || "wo_app".equals(ch);
    }

    public boolean isValidOrderId(String orderId) {
        // A null id throws here; processOrder rejects empty ids before it calls this.
        return orderId.length() <= 64;
    }

    public boolean isValidTelecomChannel(String ch) {
        // True when ch is the channel the SIM maps to. A g_10086 key also counts on a SIM that
        // maps to mm_10086, because getChannelByImsi only ever returns the latter for that
        // operator.
        if (!isTelecomChannel(ch)) {
            return false;
        }

        String sim = this.getChannelByImsi();
        return ch.equals(sim) || ("g_10086".equals(ch) && "mm_10086".equals(sim));
    }

    /**
     * Always runs on the UI thread. When RealNameHandler.handleResult returns false, the login
     * goes on through doLogin with the same code.
     */
    public void jfCheckRealNameDone(final int errCode) {
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            public void run() {
                // When ENABLE_CLIENT_SAUTH is nonzero, SdkMgr's instance is also told that the
                // game login succeeded, which starts its post-login work.
                if (!RealNameHandler.handleResult(SdkBase.this, errCode)) {
                    SdkBase.this.doLogin(errCode);
                    if (SdkBase.this.getPropInt("ENABLE_CLIENT_SAUTH", 0) != 0) {
                        SdkMgr.getInst().ntGameLoginSuccess();
                    }
                }
            }
        });
    }

    /**
     * Reads LEAVE_SDK_CALLER_THREAD, and calls the listener on the current thread in mode 1.
     */
    public void leaveSdk(final int code) {
        if (null == this.leaveSdkListener) {
            UniSdkUtils.e("UniSDK Base", "OnLeaveSdkListener not set");
            return;
        }

        if (getPropInt("LEAVE_SDK_CALLER_THREAD", 1) == 2) {
            this.runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i("UniSDK Base", "leave sdk : current thread:" + Thread.currentThread().getId());
                    leaveSdkListener.leaveSdk(code);
                }
            });
        } else {
            UniSdkUtils.i("UniSDK Base", "leave sdk : current thread:" + Thread.currentThread().getId());
            this.leaveSdkListener.leaveSdk(code);
        }
    }

    /**
     * Entry point for a subclass to report its login result. Any code other than 1 clears the GAS
     * token before the flow starts. The loading dialog shown here is dismissed in notifyLoginDone.
     */
    public void loginDone(int errCode) {
        if (1 != errCode) {
            setPropStr("UNISDK_JF_GAS_TOKEN", "");
        }
        LoadingDialog.getInstance((Activity) this.myCtx).show();
        // When UNISDK_JF_GET_SDKUID is 1 and the code is 0, 13 or 130, a UIN that is empty or "0"
        // is first fetched from the server by requestSdkUid, which calls doLogin afterwards.
        // Otherwise doLogin runs at once.
        if (1 == getPropInt("UNISDK_JF_GET_SDKUID", 0)
                && (errCode == 0 || 13 == errCode || 130 == errCode)) {
            if (!"0".equalsIgnoreCase(getPropStr("UIN")) && !TextUtils.isEmpty(getPropStr("UIN"))) {
                doLogin(errCode);
            } else {
                requestSdkUid(errCode);
            }
        } else {
            doLogin(errCode);
        }
    }

    /**
     * Clears the GAS token first, even when no listener is set.
     */
    public void logoutDone(final int code) {
        setPropStr("UNISDK_JF_GAS_TOKEN", "");
        if (null != this.logoutListener) {
            if (getPropInt("LOGOUT_CALLER_THREAD", 1) == 2) {
                this.runOnGLThread(new Runnable() {
                    public void run() {
                        logoutListener.logoutDone(code);
                    }
                });
            } else {
                this.logoutListener.logoutDone(code);
            }
        } else {
            UniSdkUtils.e("UniSDK Base", "OnLogoutDoneListener not set");
        }

        // With the new procedure, ActivationInfoBuilder is also told about the logout, after the
        // listener.
        if (useNewSdkProcedure()) {
            ActivationInfoBuilder.onLogout();
        }
    }

    @Override
    public void ntAntiAddiction(final String info) {
        // The guest check runs on the caller's thread before anything is posted. antiAddiction
        // then runs on this instance only; children are not asked.
        if (rejectIfGuest("ntAntiAddiction")) {
            return;
        }
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            public void run() {
                antiAddiction(info);
            }
        });
    }

    @Override
    public void ntApplyFriend(final String account) {
        if (rejectIfGuest("ntApplyFriend")) {
            return;
        }
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            public void run() {
                applyFriend(account);
            }
        });
    }

    @Override
    public void ntCCStartService() {
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            public void run() {
                // Calls every pay child first and this instance last, all on the UI thread.
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase sdk = sdkInstMap.get(channel);
                    sdk.ccStartService();
                }
                ccStartService();
            }
        });
    }

    @Override
    public void ntCCStopService() {
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            public void run() {
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase sdk = sdkInstMap.get(channel);
                    sdk.ccStopService();
                }
                ccStopService();
            }
        });
    }

    @Override
    public void ntCallbackFail(final String callbackData) {
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            public void run() {
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase sdk = sdkInstMap.get(channel);
                    sdk.callbackFail(callbackData);
                }
                callbackFail(callbackData);
            }
        });
    }

    @Override
    public void ntCallbackSuccess(final String callbackData) {
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            public void run() {
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase sdk = sdkInstMap.get(channel);
                    sdk.callbackSuccess(callbackData);
                }
                callbackSuccess(callbackData);
            }
        });
    }

    @Override
    public void ntCancelLocalNotification(final int id) {
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelLocalNotification(id);
            }
        });
    }

    @Override
    public boolean ntCheckArgs(ShareInfo info) {
        // Runs on the caller's thread. Every pay child and then this instance must accept the
        // share info; the first refusal returns false without asking the rest.
        UniSdkUtils.d("UniSDK Base", "call ntCheckArgs");

        for (String channel : this.sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(channel);
            if (!sdk.checkArgs(info)) {
                return false;
            }
        }
        return this.checkArgs(info);
    }

    @Override
    public void ntCheckOrder(OrderInfo info) {
        // Entry point for a purchase. For non-web orders, blank fields are filled from the current
        // login properties, and fields the game set are kept. Web payments are left as they are
        // here; createOrder and processOrder read their identity from qrCodeParams.
        if (!info.isWebPayment()) {
            if (TextUtils.isEmpty(info.getUserName())
                    && !TextUtils.isEmpty(getPropStr("USERINFO_UID"))) {
                info.setUserName(getPropStr("USERINFO_UID"));
            }
            if (TextUtils.isEmpty(info.getServerId())
                    && !TextUtils.isEmpty(getPropStr("USERINFO_HOSTID"))) {
                info.setServerId(getPropStr("USERINFO_HOSTID"));
            }
            if (TextUtils.isEmpty(info.getUid())
                    && !TextUtils.isEmpty(getPropStr("UIN"))) {
                info.setUid(getPropStr("UIN"));
            }
            if (TextUtils.isEmpty(info.getAid())
                    && !TextUtils.isEmpty(getPropStr("USERINFO_AID"))) {
                info.setAid(getPropStr("USERINFO_AID"));
            }
            if (TextUtils.isEmpty(info.getJfExtInfo())
                    && !TextUtils.isEmpty(getPropStr("UNISDK_EXT_INFO"))) {
                info.setJfExtInfo(getPropStr("UNISDK_EXT_INFO"));
            }
        }

        // When ally pay is enabled, the order channel is forced before any checks, so every later
        // step sees ALY_CHANNEL.
        if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
            info.setOrderChannel("allysdk");
        }

        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "ntCheckOrder_call");
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
        }
        saveClientLog(info, extraJson.toString());
        // true lets continueOrderSetting make one GAS3 product query for an unknown product.
        runOrderCheck(info, true);
    }

    @Override
    public void ntCloseFlash() {
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            public void run() {
                StartupDialog.ntCloseFlash();
            }
        });
    }

    @Override
    public void ntCloseWebView() {
        // Runs on the caller's thread with no thread hop.
        UniSdkUtils.d("UniSDK Base", "ntCloseWebView");
        WebViewProxy.getInstance().closeWebView();
    }

    @Override
    public void ntCollectEvent(final String eventStr) {
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                collectEvent(eventStr);
            }
        });
    }

    @Override
    public void ntConnectToChannel() {
        // Runs on the caller's thread; the base hook does nothing.
        connectToChannel();
    }

	/**
	 * 按订单所属渠道消耗订单, 找不到对应渠道时使用登录渠道
	 */
	@Override
	public void ntConsume(final OrderInfo orderInfo) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only one SDK consumes the order: the one whose channel matches, or this
				// instance. getOrderChannel() must not be null, or the equals call throws on the
				// UI thread.
				String orderChannel = orderInfo.getOrderChannel();
				if (orderChannel.equals(getChannel())) {
					consume(orderInfo);
				} else {
					SdkBase sdkInst = sdkInstMap.get(orderChannel);
					if (sdkInst != null) {
						sdkInst.consume(orderInfo);
					} else {
						UniSdkUtils.w(TAG, "orderChannel SdkBase is null, use login channel: " + getChannel());
						consume(orderInfo);
					}
				}
			}
		});
	}

	@Override
	public void ntCreateQRCode(String qrContent, int width, int height, String formatUrl) {
		// Copied into finals for the runnable. tid is used only in the log line, to show the
		// caller's thread next to the UI thread.
		final String qrContent0 = qrContent;
		final int width0 = width;
		final int height0 = height;
		final String formatUrl0 = formatUrl;
		final long tid = Thread.currentThread().getId();
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UniSdkUtils.d(TAG, "cur thread:" + tid + ",ui thread:" + Thread.currentThread().getId());
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.createQRCode(qrContent0, width0, height0, formatUrl0);
				}
				createQRCode(qrContent0, width0, height0, formatUrl0);
			}
		});
	}

	@Override
	public void ntDeleteInviters(List<String> openids) {
		if (rejectIfGuest("ntDeleteInviters")) {
			return;
		}
		final List<String> openids0 = openids;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deleteInviters(openids0);
			}
		});
	}

	@Override
	public void ntDisConnectFromChannel() {
		// Runs on the caller's thread; only this instance is asked.
		disConnectFromChannel();
	}

	@Override
	public void ntDisplayAchievement() {
		if (rejectIfGuest("ntDisplayAchievement")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.displayAchievement();
				}
				displayAchievement();
			}
		});
	}

	@Override
	public void ntDisplayLeaderboard(String leaderboardName) {
		if (rejectIfGuest("ntDisplayLeaderboard")) {
			return;
		}
		final String leaderboardName0 = leaderboardName;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.displayLeaderboard(leaderboardName0);
				}
				displayLeaderboard(leaderboardName0);
			}
		});
	}

	@Override
	public void ntDisplayQuests(int[] questsEvent) {
		if (rejectIfGuest("ntDisplayQuests")) {
			return;
		}
		final int[] questsEvent0 = questsEvent;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.displayQuests(questsEvent0);
				}
				displayQuests(questsEvent0);
			}
		});
	}

	@Override
	public void ntDoSdkRealNameRegister() {
		// A rejected guest call is reported to the game under the name ntAntiAddiction.
		if (rejectIfGuest("ntAntiAddiction")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doSdkRealNameRegister();
			}
		});
	}

	/**
	 * 自定义扩展接口调用, 透传调用内容。
	 * notMainThread为true时在当前线程处理, 否则转到主线程处理。
	 */
	@Override
	public void ntExtendFunc(final String json) {
		// The JSON is parsed before any thread hop; malformed input is logged and dropped.
		// ExtendFunc's inner handlers and the built-in cases in dispatchExtendFunc are tried
		// first. When none claims methodId, broadcastExtendFunc hands the raw string to each SDK.
		if (myCtx == null) {
			UniSdkUtils.d(TAG, "call ntExtendFunc(json), myCtx null");
			return;
		}
		try {
			final JSONObject jsonObj = new JSONObject(json);
			final String methodId = jsonObj.optString("methodId");
			final boolean notMainThread = jsonObj.optBoolean("notMainThread", false);
			UniSdkUtils.d(TAG, "ntExtendFunc methodId:" + methodId);
			final long tid = Thread.currentThread().getId();
			if (notMainThread) {
				UniSdkUtils.d(TAG, "cur thread:" + tid);
				boolean handled = dispatchExtendFunc(methodId, jsonObj);
				if (!handled) {
					broadcastExtendFunc(methodId, json);
				}
			} else {
				((Activity) myCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UniSdkUtils.d(TAG, "cur thread:" + tid + ",ui thread:" + Thread.currentThread().getId());
						boolean handled = dispatchExtendFunc(methodId, jsonObj);
						if (!handled) {
							broadcastExtendFunc(methodId, json);
						}
					}
				});
			}
		} catch (JSONException e) {
			UniSdkUtils.d(TAG, "ntExtendFunc JSONException:" + e.getMessage());
		}
	}

	@Override
	public void ntFlushCustomEvents() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.flushCustomEvents();
				}
				flushCustomEvents();
			}
		});
	}

	/**
	 * 游戏登录成功, gamer通知SDK进行相应业务处理
	 */
	@Override
	public void ntGameLoginSuccess() {
		// Does nothing when myCtx is null.
		if (myCtx == null) {
			UniSdkUtils.d(TAG, "call ntGameLoginSuccess, myCtx null");
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Parses UNISDK_LOGIN_JSON through setBackSauthLoginJson, so AID, UIN and the
				// tokens are stored before the post-login setup reads them.
				logLoginSuccess();

				// setupAfterLogin runs only when neither UNI_SAUTH_FALLBACK nor OVERSEA_PROJECT is
				// on; otherwise LoginFlowHelper handles the success. hasFeature here checks pay
				// children and this instance.
				if (!hasFeature("UNI_SAUTH_FALLBACK") && !hasFeature("OVERSEA_PROJECT")) {
					setupAfterLogin();
				} else {
					LoginFlowHelper.onGameLoginSuccess();
				}
			}
		});
	}

	/**
	 * 拉取最新的公告
	 */
	@Override
	public void ntGetAnnouncementInfo() {
		// Returns silently when myCtx is null.
		if (myCtx == null) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.getAnnouncementInfo();
				}
				getAnnouncementInfo();
			}
		});
	}

	@Override
	public String ntGetChannelID() {
		return getChannelID();
	}

	@Override
	public List<OrderInfo> ntGetCheckedOrders() {
		// Runs synchronously on the caller's thread. The lists are merged, pay children first and
		// this instance last, and null or empty lists are skipped. The base getCheckedOrders
		// always returns an empty list.
		List<OrderInfo> orders = new ArrayList<>();
		Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
		SdkBase sdkInst;
		while (it.hasNext()) {
			Entry<String, SdkBase> e = it.next();
			sdkInst = e.getValue();
			List<OrderInfo> sdkOrders = sdkInst.getCheckedOrders();
			if (sdkOrders != null && !sdkOrders.isEmpty()) {
				orders.addAll(sdkOrders);
			}
		}
		// This instance's orders are appended after all the children's orders.
		List<OrderInfo> sdkOrders = getCheckedOrders();
		if (sdkOrders != null && !sdkOrders.isEmpty()) {
			orders.addAll(sdkOrders);
		}
		UniSdkUtils.d(TAG, "ntGetCheckedOrders size:" + orders.size());
		return orders;
	}

	@Override
	public void ntGetNotice(boolean showNotice) {
		final boolean val = showNotice;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.getNotice(val);
				}
				getNotice(val);
			}
		});
	}

	@Override
	public void ntGetUsePushNotification() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getUsePushNotification();
			}
		});
	}

	/**
	 * 游客登录过时交给游客SDK绑定, 否则由当前SDK绑定
	 */
	@Override
	public void ntGuestBind() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A guest login routes to the child under "ngguest". That child must be
				// registered, or get returns null and the call throws on the UI thread. ntLogin
				// and ntLogout rely on the same rule.
				if (hasGuestLogined()) {
					sdkInstMap.get("ngguest").guestBind();
				} else {
					guestBind();
				}
			}
		});
	}

	@Override
	public boolean ntHasChannelConnected() {
		// Runs on the caller's thread.
		return hasChannelConnected();
	}

	@Override
	public boolean ntHasNotification() {
		return hasNotification();
	}

	@Override
	public boolean ntHasPlatform(String platform) {
		// True when any pay child, or this instance, reports the platform; this runs
		// synchronously.
		Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
		SdkBase sdkInst;
		while (it.hasNext()) {
			Entry<String, SdkBase> e = it.next();
			sdkInst = e.getValue();
			if (sdkInst.hasPlatform(platform)) {
				return true;
			}
		}
		return hasPlatform(platform);
	}

	/**
	 * 启动SDK初始化流程。
	 */
	@Override
	public void ntInit(OnFinishInitListener listener) {
		// Startup sequence. Everything up to the hasInit check runs on every call: the device-info
		// relay, fillDeviceId and the detect record with id 60. The rest runs until this
		// instance's init reports back.
		initStartTime = System.currentTimeMillis();//记录初始化开始时间
		UniSdkUtils.onInitStart();
		// 设备信息回调
		ModulesManager.getInst().addModuleCallback("unisdkbase",
				"deviceInfo", new ModulesCallback() {
					@Override
					public void extendFuncCallback(String moduleName, String funcName, final String json) {
						UniSdkUtils.d(TAG, "deviceInfo extendFuncCallback:" + json);
						((Activity) myCtx).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								extendFuncCall(json);
							}
						});
					}
				});
		// The same device id is applied to this instance and to all children before they
		// initialise.
		fillDeviceId();

		//提前send Data
		String extendData = getDetectData(60, 0, "");
		// Detect id 60 (0x3c) is sent without time_cost.
		uploadDetectData(extendData);

		// hasInit is set only in this instance's finishInit, so a call made while init is still
		// running passes this check.
		if (hasInitAlready()) {
			UniSdkUtils.i(TAG, "ntInit already");
			return;
		}
		UniSdkUtils.onFirstInit();

		// Disables HTTP keep-alive for API levels below 8.
		if (Build.VERSION.SDK_INT < 8) {
			System.setProperty("http.keepAlive", "false");
		}
		// Copies the current app channel and platform into the SOURCE_* and PRI_* properties,
		// which auth payloads and web orders read later.
		saveChannelAndPlatform();
		// Starts on a background thread. JF_AIM_INFO holds only timezone data until the reply
		// arrives.
		requestAimInfo();

		//开启SDK开关控制功能
		SDKSwitcher.getInstance().start(new SDKSwitcher.ParseDoneCallback() {
			@Override
			public void onResult(HashMap<String, Boolean> switcherMap) {
				UniSdkUtils.i(TAG,"SDKSwitcher result = "+SDKSwitcher.getInstance().getSDKSwitcherMap().toString());
				// When the switch list arrives, the game gets an ntSdkSwitch event with result "0"
				// through extendFuncCall, which queues it if extend calls are not ready yet.
				JSONObject json = new JSONObject();
				try{
					json.put("methodId", "ntSdkSwitch");
					json.put("result", "0");
					extendFuncCall(json.toString());
				}catch(Exception e){
					UniSdkUtils.i(TAG,"enableFreeFlow Exception:" + e);
				}

				//根据开关判断是否开启设备数据及是否在初始化时上报
				HashMap<String, Boolean> sdkSwitcherMap = SDKSwitcher.getInstance().getSDKSwitcherMap();
				// Switch keys that are missing count as off, so device-data collection stays
				// disabled unless "ngdevice" is present and true.
				boolean ngDeviceIsOpen = false;
				boolean ngDeviceIsPostInfoInInit = false;
				if(sdkSwitcherMap!=null){
					UniSdkUtils.i(TAG,"switcherMap ="+sdkSwitcherMap.toString());
					if(sdkSwitcherMap.containsKey("ngdevice")) {
						ngDeviceIsOpen = sdkSwitcherMap.get("ngdevice");
					}
					if(sdkSwitcherMap.containsKey("ngdevice_init_post")) {
						ngDeviceIsPostInfoInInit = sdkSwitcherMap.get("ngdevice_init_post");
					}
				}
				UniSdkUtils.i(TAG,"ngDeviceIsOpen="+ngDeviceIsOpen+", ngDeviceIsPostInfoInInit="+ngDeviceIsPostInfoInInit);
				//先设置标记，再初始化设备信息
				if(ngDeviceIsPostInfoInInit){
					DeviceDataCenter.getInstance().setmPostDataInInit(ngDeviceIsPostInfoInInit);
				}
				if(ngDeviceIsOpen) {
					DeviceDataCenter.getInstance().initDeviceInfos(myCtx);
				}

				JSONObject json2 = new JSONObject();
				try{
					json2.put("methodId", "pharosprobe");
					String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
					if(!TextUtils.isEmpty(gameId)) {
						json2.put("project", gameId);
						json2.put("options", 1);
						json2.put("harborudp", "false");
						UniSdkUtils.i(TAG,"SDKPharos params = "+json2.toString());
					}else {
						UniSdkUtils.i(TAG,"SDKPharos gameid is null");
					}
				}catch(JSONException e){
					UniSdkUtils.e(TAG,"SdkBase start SDKPharos JSONException = "+e);
					e.printStackTrace();
				}
			}
		});

		// Opens both shared queues before the init chain starts. Only the "UniSDK" queue gets
		// httpCallback; items on "PAY" bring their own callbacks.
		HTTPQueue.getInstance("UniSDK").init(myCtx, httpCallback);
		HTTPQueue.getInstance("PAY").init(myCtx, null);//打开一个pay的http queue

		// When a paytype is needed, cmccPaytype starts at DEFAULT_CMCC_PAYTYPE, or mm_10086 when
		// that is unset. queryCmccPaytype replaces it in the background, so pay calls made before
		// the reply use the default.
		UniSdkUtils.d(TAG, "needCheckChannelRemote()=" + needCmccPayType());
		if (needCmccPayType())
		{
			cmccPaytype = getPropStr("DEFAULT_CMCC_PAYTYPE", "mm_10086");
			queryCmccPaytype();
		}

		// Starts the one-by-one init chain at index 0. The game's listener hears back only after
		// this instance's own init finishes.
		initSdkAt(0, listener);
		// Runs at once, without waiting for the init chain.
		tryValidate(myCtx);
	}

	@Override
	public void ntInviteFriendList(String message, String customUpdate) {
		if (rejectIfGuest("ntInviteFriendList")) {
			return;
		}

		final String message0 = message;
		final String customUpdate0 = customUpdate;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				inviteFriendList(message0, customUpdate0);
			}
		});
	}

	@Override
	public void ntIsDarenUpdated() {
		if (rejectIfGuest("ntIsDarenUpdated")) {
			return;
		}
		// The UI hop is skipped when myCtx is null.
		if (myCtx != null) {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isDarenUpdated();
				}
			});
		}
	}

	@Override
	public void ntLogin() {
		// Before logging in, flushes pending extend calls on every pay child, every login child
		// and this instance, whatever their lifecycle gating, so events queued before the first
		// resume reach the game now.
		UniSdkUtils.d(TAG, "ntLogin");
		Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
		SdkBase sdkInst;
		while (it.hasNext()) {
			Entry<String, SdkBase> e = it.next();
			sdkInst = e.getValue();
			sdkInst.flushPendingExtendCalls();
		}
		it = loginSdkInstMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, SdkBase> e = it.next();
			sdkInst = e.getValue();
			sdkInst.flushPendingExtendCalls();
		}
		flushPendingExtendCalls();

		// With the new procedure, a LoginUI activation event is sent on the caller's thread before
		// the UI hop.
		if (useNewSdkProcedure()){
			dispatchDrpf(ActivationInfoBuilder.buildDrpfData(myCtx), "LoginUI");
		}

		final long tid = Thread.currentThread().getId();
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UniSdkUtils.d(TAG, "cur thread:" + tid + ",ui thread:" + Thread.currentThread().getId());
				anonymousLoginTime = System.currentTimeMillis();

				// The guest check runs on the UI thread, so the choice between the "ngguest" child
				// and this instance uses the state at that moment.
				if (hasGuestLogined()) {// 游客登录过时交给游客SDK
					sdkInstMap.get("ngguest").login();
				} else {
					login();
				}
			}
		});
	}

	@Override
	public void ntLogout() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Logout follows the same guest routing as ntLogin.
				if (hasGuestLogined()) {
					sdkInstMap.get("ngguest").logout();
				} else {
					logout();
				}
			}
		});
	}

	@Override
	public void ntMoreGame() {
		// Passes when any pay child, or this instance, has the flag. Then every flagged child and,
		// if flagged, this instance all open their views.
		if (!hasFeature("FEATURE_HAS_MOREGAME_BTN")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					if (0 != sdkInst.getPropInt("FEATURE_HAS_MOREGAME_BTN", 0)) {
						sdkInst.moreGame();
					}
				}
				if (0 != getPropInt("FEATURE_HAS_MOREGAME_BTN", 0)) {
					moreGame();
				}
			}
		});
	}

	@Override
	public void ntOpenExitView() {
		// At most one exit view opens. This instance's is used when it has FEATURE_EXIT_VIEW.
		// Otherwise the child for the SIM's operator channel is tried, with g_10086 when the
		// mm_10086 child is missing. Failing that, the first flagged child in HashMap order opens
		// it.
		if (!hasFeature("FEATURE_EXIT_VIEW")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (0 != getPropInt("FEATURE_EXIT_VIEW", 0)) {
					openExitView();
				} else {
					String channel = getChannelByImsi();
					SdkBase sdkInst = sdkInstMap.get(channel);
					if ((sdkInst == null) && ("mm_10086".equals(channel))) {
						sdkInst = sdkInstMap.get("g_10086");
					}
					if ((sdkInst != null) && (0 != sdkInst.getPropInt("FEATURE_EXIT_VIEW", 0))) {
						sdkInst.openExitView();
					} else {
						Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
						while (it.hasNext()) {
							Entry<String, SdkBase> e = it.next();
							sdkInst = e.getValue();
							if (0 != sdkInst.getPropInt("FEATURE_EXIT_VIEW", 0)) {
								sdkInst.openExitView();
								break;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Not an interface override; opens on this instance only.
	 */
	public void ntOpenGmView() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openGmView();
			}
		});
	}

	@Override
	public void ntOpenManager() {
		if (rejectIfGuest("ntOpenManager")) {
			return;
		}
		// Checked after the guest test. When this instance has the flag, it alone opens the
		// manager; otherwise the first flagged child in HashMap order does.
		if (!hasFeature("FEATURE_HAS_MANAGER")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (0 != getPropInt("FEATURE_HAS_MANAGER", 0)) {
					openManager();
				} else {
					Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
					SdkBase sdkInst;
					while (it.hasNext()) {
						Entry<String, SdkBase> e = it.next();
						sdkInst = e.getValue();
						if (0 != sdkInst.getPropInt("FEATURE_HAS_MANAGER", 0)) {
							sdkInst.openManager();
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void ntOpenNearby() {
		if (!hasFeature("FEATURE_HAS_NEARBY")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The child test here uses the child's hasFeature, which also looks at that
				// child's own children, unlike the getPropInt tests in the other open* methods.
				if (0 != getPropInt("FEATURE_HAS_NEARBY", 0)) {
					openNearby();
				} else {
					Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
					SdkBase sdkInst;
					while (it.hasNext()) {
						Entry<String, SdkBase> e = it.next();
						sdkInst = e.getValue();
						if (sdkInst.hasFeature("FEATURE_HAS_NEARBY")) {
							sdkInst.openNearby();
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void ntOpenPauseView() {
		if (!hasFeature("FEATURE_HAS_PAUSE_VIEW")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same choice as ntOpenManager: this instance if flagged, otherwise the first
				// flagged child.
				if (0 != getPropInt("FEATURE_HAS_PAUSE_VIEW", 0)) {
					openPauseView();
				} else {
					Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
					SdkBase sdkInst;
					while (it.hasNext()) {
						Entry<String, SdkBase> e = it.next();
						sdkInst = e.getValue();
						if (0 != sdkInst.getPropInt("FEATURE_HAS_PAUSE_VIEW", 0)) {
							sdkInst.openPauseView();
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void ntOpenWebView(String url) {
		// Runs on the caller's thread and goes straight to WebViewProxy.
		UniSdkUtils.d(TAG, "ntOpenWebView:" + url);
		WebViewProxy.getInstance().openWebView(myCtx, url);
	}

	@Override
	public void ntPrePay() {
		// Only this instance is asked, after the guest check.
		if (rejectIfGuest("ntPrePay")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prePay();
			}
		});
	}

	@Override
	public void ntPresentQRCodeScanner() {
		if (rejectIfGuest("ntPresentQRCodeScanner")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each pay child presents its scanner first, then this instance does.
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.presentQRCodeScanner();
				}
				presentQRCodeScanner();
			}
		});
	}

	@Override
	public void ntQueryAvailablesInvitees() {
		if (rejectIfGuest("ntQueryAvailablesInvitees")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryAvailablesInvitees();
			}
		});
	}

	@Override
	public void ntQueryFriendList() {
		if (rejectIfGuest("ntQueryFriendList")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryFriendList();
			}
		});
	}

	@Override
	public void ntQueryFriendListInGame() {
		if (rejectIfGuest("ntQueryFriendListInGame")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryFriendListInGame();
			}
		});
	}

	@Override
	public void ntQueryInventory() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Calls queryInventory4PromoCodes, not queryInventory, on each pay child and then
				// on this instance.
				Iterator<Entry<String, SdkBase>> it = sdkInstMap.entrySet().iterator();
				SdkBase sdkInst;
				while (it.hasNext()) {
					Entry<String, SdkBase> e = it.next();
					sdkInst = e.getValue();
					sdkInst.queryInventory4PromoCodes();
				}
				queryInventory4PromoCodes();
			}
		});
	}

	@Override
	public void ntQueryInviterList() {
		if (rejectIfGuest("ntQueryInviterList")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryInviterList();
			}
		});
	}

	@Override
	public void ntQueryMyAccount() {
		if (rejectIfGuest("ntQueryMyAccount")) {
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryMyAccount();
			}
		});
	}


    @Override
    public void ntQueryRank(final QueryRankInfo queryRankInfo) {
        if (rejectIfGuest("ntQueryRank")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each pay child and then this instance query the same QueryRankInfo object.
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).queryRank(queryRankInfo);
                }
                queryRank(queryRankInfo);
            }
        });
    }

    @Override
    public void ntQuerySkuDetails(final String skuType, final List<String> skuIds) {
        if (rejectIfGuest("ntQuerySkuDetails")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).querySkuDetails(skuType, skuIds);
                }
                querySkuDetails(skuType, skuIds);
            }
        });
    }

    @Override
    public void ntRemoveCheckedOrders(final String trackingNumber) {
        // The id is captured only so the log line can compare threads.
        final long curThreadTid = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "cur thread:" + curThreadTid + ","
                        + "ui thread:" + Thread.currentThread().getId());
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).removeCheckedOrders(trackingNumber);
                }
                removeCheckedOrders(trackingNumber);
            }
        });
    }

    @Override
    public void ntScannerQRCode(final String so) {
        final long curThreadTid = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "cur thread:" + curThreadTid + ","
                        + "ui thread:" + Thread.currentThread().getId());
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).scannerQRCode(so);
                }
                scannerQRCode(so);
            }
        });
    }

    @Override
    public void ntSelectChannelOption(int option) {
        selectChannelOption(option);
    }

    @Override
    public void ntSendLocalNotification(final String param) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendLocalNotification(param);
            }
        });
    }

    @Override
    public void ntSendProfile(final String step, final boolean custom) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).sendProfile(step, custom);
                }
                sendProfile(step, custom);
            }
        });
    }

    @Override
    public void ntSendPushNotification(final String title, final List<String> emailAddresses) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendPushNotification(title, emailAddresses);
            }
        });
    }

    @Override
    public void ntSetFloatBtnVisible(final boolean _visible) {
        // The null check only covers a null myCtx; a context that is not an Activity throws at the
        // cast above it.
        Activity activity = (Activity) myCtx;
        if (activity == null) {
            UniSdkUtils.e("UniSDK Base", "ntSetFloatBtnVisible myCtx is null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).setFloatBtnVisible(_visible);
                }
                setFloatBtnVisible(_visible);
            }
        });
    }

    @Override
    public void ntSetUsePushNotification(final boolean _enable) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUsePushNotification(_enable);
            }
        });
    }

    @Override
    public void ntSetUserIdentifier(final String userIdName) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).setUserIdentifier(userIdName);
                }
                setUserIdentifier(userIdName);
            }
        });
    }

    @Override
    public void ntSetZone(String param) {
        setZone(param);
    }

    @Override
    public void ntShare(final ShareInfo shareInfo) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 特殊渠道优先
                String specialChannel = "";
                // The first pay child that returns a non-empty specialShareChannel names the
                // channel; login children are asked only when no pay child does.
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    specialChannel = sdkInstMap.get(key).specialShareChannel(shareInfo);
                    if (!TextUtils.isEmpty(specialChannel)) {
                        break;
                    }
                }
                if (TextUtils.isEmpty(specialChannel)) {
                    for (SdkBase loginSdkInst : loginSdkInstMap.values()) {
                        specialChannel = loginSdkInst.specialShareChannel(shareInfo);
                        if (!TextUtils.isEmpty(specialChannel)) {
                            break;
                        }
                    }
                }
                // A special channel name found in neither map shares nothing and returns.
                if (!TextUtils.isEmpty(specialChannel)) {
                    if (sdkInstMap.containsKey(specialChannel)) {
                        sdkInstMap.get(specialChannel).share(shareInfo);
                    } else if (loginSdkInstMap.containsKey(specialChannel)) {
                        loginSdkInstMap.get(specialChannel).share(shareInfo);
                    }
                    return;
                }

                // 优先使用ngshare分享
                int platform = shareInfo.getShareChannel();

                // shareInfo.getShareChannel() gives the platform code. The "ngshare" child takes
                // codes 100 to 106, 117 and 118. "ngshare_compat" then takes any code, and this
                // instance is used only when neither child exists.
                UniSdkUtils.d("UniSDK Base", "ntShare platform:" + platform);
                if (!sdkInstMap.isEmpty() && sdkInstMap.containsKey("ngshare")) {
                    // share platforms that ngshare handles
                    if ((100 == platform) ||
                            (117 == platform) ||
                            (105 == platform) ||
                            (106 == platform) ||
                            (101 == platform) ||
                            (102 == platform) ||
                            (118 == platform) ||
                            (103 == platform) ||
                            (104 == platform)) {
                        UniSdkUtils.d("UniSDK Base", "call ngshare");
                        sdkInstMap.get("ngshare").share(shareInfo);
                        return;
                    }
                }
                if (!sdkInstMap.isEmpty() && sdkInstMap.containsKey("ngshare_compat")) {
                    sdkInstMap.get("ngshare_compat").share(shareInfo);
                    return;
                }
                share(shareInfo);
            }
        });
    }

    @Override
    public void ntShowBoard(final String boardId, final String multiFlag, final String socialFlag) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBoard(boardId, multiFlag, socialFlag);
            }
        });
    }

    @Override
    public void ntShowCompactView(boolean _param) {
        // Only the child keyed "protocol" is asked, on the caller's thread.
        SdkBase sdk = sdkInstMap.get("protocol");
        if (null == sdk) {
            UniSdkUtils.e("UniSDK Base", "no protocol channel");
        } else {
            sdk.showCompactView(_param);
        }
    }

    @Override
    public void ntShowConversation() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).showConversation();
                }
                showConversation();
            }
        });
    }

    @Override
    public void ntShowDaren() {
        if (rejectIfGuest("ntShowDaren")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDaren();
            }
        });
    }

    @Override
    public void ntShowFAQs() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).showFAQs();
                }
                showFAQs();
            }
        });
    }

    @Override
    public void ntShowRewardView(final List<String> rewardIds) {
        if (rejectIfGuest("ntShowRewardView")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRewardView(rewardIds);
            }
        });
    }

    @Override
    public void ntShowWeb(final String url) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).showWeb(url);
                }
                showWeb(url);
            }
        });
    }

    @Override
    public void ntSwitchAccount() {
        // The guest and feature checks run on the caller's thread. The feature check passes when
        // any pay child, or this instance, has the flag.
        if (rejectIfGuest("ntSwitchAccount")) {
            return;
        }
        if (!hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The feature is read again when the runnable runs. When this instance has it, only
                // this instance switches and the sub-SDKs are not asked.
                if (0 != getPropInt("FEATURE_HAS_SWITCH_ACCOUNT", 0)) {
                    switchAccount();
                } else {
                    Iterator<String> keys = sdkInstMap.keySet().iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        SdkBase sdkinst = sdkInstMap.get(key);
                        if (sdkinst.hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
                            sdkinst.switchAccount();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * When an "ngadvert" child exists, only it tracks the event; the other children and this
     * instance are skipped.
     */
    @Override
    public void ntTrackCustomEvent(final String name, final String params) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 优先使用ngadvert采数
                if (!sdkInstMap.isEmpty() && sdkInstMap.containsKey("ngadvert")) {
                    UniSdkUtils.d("UniSDK Base", "call ngadvert");
                    sdkInstMap.get("ngadvert").trackCustomEvent(name, params);
                } else {
                    Iterator<String> keys = sdkInstMap.keySet().iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        sdkInstMap.get(key).trackCustomEvent(name, params);
                    }
                    trackCustomEvent(name, params);
                }
            }
        });
    }

    @Override
    public void ntUpLoadUserInfo() {
        // Does nothing when myCtx is null.
        UniSdkUtils.d("UniSDK Base", "ntUpLoadUserInfo");
        if (null == myCtx) {
            return;
        }

        // 新的激活流程
        if (useNewSdkProcedure()) {
            // With the new procedure, USERINFO_STAGE adds work before the upload. Entering a
            // server also runs ntGameLoginSuccess, records a LoginRole event and handles the login
            // role; creating a role records a CreateRole event. This runs before the guest check,
            // so guests get it too.
            String userinfoStage = getPropStr("USERINFO_STAGE", "");
            if ("USERINFO_STAGE_ENTER_SERVER".equalsIgnoreCase(userinfoStage)) {
                ntGameLoginSuccess();
                dispatchDrpf(ActivationInfoBuilder.buildLoginRoleInfo(myCtx), "LoginRole");
                ActivationInfoBuilder.handleLoginRole(myCtx, this);
            } else if ("USERINFO_STAGE_CREATE_ROLE".equalsIgnoreCase(userinfoStage)) {
                dispatchDrpf(ActivationInfoBuilder.buildCreateRoleInfo(myCtx), "CreateRole");
            }
        }

        // Only the upload itself is refused to guests.
        if (rejectIfGuest("ntUpLoadUserInfo")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).upLoadUserInfo();
                }
                upLoadUserInfo();
            }
        });
    }

    @Override
    public void ntUpdateAchievement(final String id, final int value) {
        if (rejectIfGuest("ntUpdateAchievement")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).updateAchievement(id, value);
                }
                updateAchievement(id, value);
            }
        });
    }

    @Override
    public void ntUpdateApi(final String apiName, final String value) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).updateApi(apiName, value);
                }
                updateApi(apiName, value);
            }
        });
    }

    @Override
    public void ntUpdateEvent(final String id, final int count) {
        if (rejectIfGuest("ntUpdateEvent")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).updateEvent(id, count);
                }
                updateEvent(id, count);
            }
        });
    }

    @Override
    public void ntUpdateRank(final String rankId, final double score) {
        if (rejectIfGuest("ntUpdateRank")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).updateRank(rankId, score);
                }
                updateRank(rankId, score);
            }
        });
    }

    @Override
    public void ntVerifyMobile(final int step) {
        if (rejectIfGuest("ntVerifyMobile")) {
            return;
        }
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> keys = sdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sdkInstMap.get(key).verifyMobile(step);
                }

                // Unlike most nt* calls, login children are asked too, after the pay children and
                // before this instance.
                keys = loginSdkInstMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    loginSdkInstMap.get(key).verifyMobile(step);
                }
                verifyMobile(step);
            }
        });
    }

    @Override
    public void ntVerifyOrder() {
        // Settles server-to-server orders for the current role. Each required piece is checked in
        // turn: UNISDK_SERVER_KEY, a role id in USERINFO_UID, a non-empty OrdersCreated_<roleid>
        // record, at least one stored order entry, an OrdersEncrypted_<roleid> record and
        // UNISDK_CONSUMEORDER_URL. The first one missing logs and returns without sending.
        // queryMpayResult writes these records in server mode 1.
        UniSdkUtils.i("UniSDK Base", "ntVerifyOrder");

        // 从SdkMgr.props中获取: UniSDK server key, 验证订单用
        String uniSdkServerKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
        if (TextUtils.isEmpty(uniSdkServerKey)) {
            UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_SERVER_KEY is empty");
            return;
        }

        String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
        if (TextUtils.isEmpty(roleId)) {
            UniSdkUtils.e("UniSDK Base", "ConstProp.USERINFO_UID is empty");
            return;
        }

        String ordersCreatedEncode = getSharedPrefUniSDKServer().getString("OrdersCreated_" + roleId, "");
        if (TextUtils.isEmpty(ordersCreatedEncode)) {
            UniSdkUtils.w("UniSDK Base", "ntVerifyOrder, ORDERS_CREATED is empty for roleid:" + roleId);
            return;
        }

        // The record is Base64 of a JSON object keyed by "roleid,sn" order keys. Each key also
        // names a preferences entry that holds that order's encrypted payload.
        Map orders_created;
        String strJson = ordersCreatedEncode;
        try {
            strJson = new String(Base64.decode(ordersCreatedEncode, Base64.DEFAULT), "UTF-8");
            orders_created = StrUtil.jsonToMapSet(strJson);
        } catch (Exception e) {
            UniSdkUtils.e("UniSDK Base", "ntVerifyOrder, jsonToMapSet error:" + e + ", strJson=" + strJson);
            e.printStackTrace();
            return;
        }

        UniSdkUtils.d("UniSDK Base", "ntVerifyOrder, orders_created=" + orders_created);
        Map<String, Object> orderinfoMap = new TreeMap<>();
        // 循环遍历本地orders，收集待补单的订单
        Iterator iter = orders_created.entrySet().iterator();
        // Orders whose payload entry has already been removed, for instance by an earlier
        // VerifyOrderCallback, are skipped.
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String tracking_str = (String) entry.getKey();
            String orderCreateJson = getSharedPrefUniSDKServer().getString(tracking_str, "");
            if (!TextUtils.isEmpty(orderCreateJson)) {
                orderinfoMap.put(tracking_str, orderCreateJson);
            }
        }

        // 打包补单请求
        if (orderinfoMap.size() == 0) {
            UniSdkUtils.w("UniSDK Base", "ntVerifyOrder, no order to consume for roleid:" + roleId);
            return;
        }

        String orderInfoJson = StrUtil.mapToJson(orderinfoMap).toString();
        String ordersEncryptedEncode = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + roleId, "");
        if (TextUtils.isEmpty(ordersEncryptedEncode)) {
            UniSdkUtils.e("UniSDK Base", "ntVerifyOrder, ORDERS_ENCRYPTED is empty for roleid:" + roleId);
            return;
        }

        // 从SdkMgr.props中获取: UniSDK consumeorder url，补单验证用
        String consumeOrderUrl = SdkMgr.getInst().getPropStr("UNISDK_CONSUMEORDER_URL");
        if (TextUtils.isEmpty(consumeOrderUrl)) {
            UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_CONSUMEORDER_URL is empty");
            return;
        }

        Map<String, String> postParams = new TreeMap<>();
        // A fresh request id goes out as privateparam and is kept as transParam.
        // VerifyOrderCallback rejects any reply that does not echo it back.
        String privateParam = generateRequestId();
        postParams.put("roleid", roleId);
        postParams.put("orderinfo", orderInfoJson);
        postParams.put("encrypted", ordersEncryptedEncode);
        postParams.put("privateparam", privateParam);

        // One attempt only (leftRetry 0), signed with the server RSA key.
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = consumeOrderUrl;
        item.bSync = Boolean.TRUE;
        item.leftRetry = 0;
        item.setBody(postParams);
        item.keyRSA = uniSdkServerKey;
        item.transParam = privateParam;
        item.callback = new VerifyOrderCallback();
        // Goes onto the queue named "PAY". The response is handled by VerifyOrderCallback, not by
        // this method.
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    /**
     * Reached from the second splash shown in initSdkAt. It reads CONTINUE_CALLER_THREAD and calls
     * the listener directly in mode 1.
     */
    public void onClickSplashDone() {
        if (null == startupListener) {
            UniSdkUtils.e("UniSDK Base", "startupListener not set");
        } else {
            // 2: continue on the GL thread
            if (2 == getPropInt("CONTINUE_CALLER_THREAD", 1)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        startupListener.onClickSplash();
                    }
                });
            } else {
                startupListener.onClickSplash();
            }
        }
    }

    /**
     * Picks its thread from CONTINUE_CALLER_THREAD, which setReceiveMsgListener and
     * setContinueListener both write.
     */
    public void onEnterGameDone(final String channelExcuseInfo, final String serverInfo) {
        UniSdkUtils.d("UniSDK Base", "onEnterGameDone");
        if (null == receiveMsgListener) {
            UniSdkUtils.e("UniSDK Base", "receiveMsgListener null");
            return;
        }
        if (2 == getPropInt("CONTINUE_CALLER_THREAD", 1)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    receiveMsgListener.onEnterGame(channelExcuseInfo, serverInfo);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiveMsgListener.onEnterGame(channelExcuseInfo, serverInfo);
                }
            });
        }
    }

    /**
     * This and the other controller callbacks read CONTROLLER_CALLER_THREAD and post to the UI
     * thread in mode 1.
     */
    public void onKeyDown(final int type, final PadEvent action) {
        if (null == controllerListener) {
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
        } else {
            if (2 == getPropInt("CONTROLLER_CALLER_THREAD", 1)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyDown, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyDown(type, action);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyDown, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyDown(type, action);
                    }
                });
            }
        }
    }


    public void onKeyPressure(final int type, final float p, final PadEvent action) {
        if (null == controllerListener) {
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
        } else {
            if (2 == getPropInt("CONTROLLER_CALLER_THREAD", 1)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyPressure, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyPressure(type, p, action);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyPressure, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyPressure(type, p, action);
                    }
                });
            }
        }
    }


    public void onKeyUp(final int type, final PadEvent action) {
        if (null == controllerListener) {
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
        } else {
            if (2 == getPropInt("CONTROLLER_CALLER_THREAD", 1)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyUp, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyUp(type, action);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onKeyUp, current thread=" + Thread.currentThread().getId());
                        controllerListener.onKeyUp(type, action);
                    }
                });
            }
        }
    }


    public void onLeftStick(final float x, final float y, final PadEvent action) {
        if (null == controllerListener) {
            UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
        } else {
            if (2 == getPropInt("CONTROLLER_CALLER_THREAD", 1)) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onLeftStick, current thread=" + Thread.currentThread().getId());
                        controllerListener.onLeftStick(x, y, action);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i("UniSDK Base", "onLeftStick, current thread=" + Thread.currentThread().getId());
                        controllerListener.onLeftStick(x, y, action);
                    }
                });
            }
        }
    }

	// =================================================================================================================
	// ===== onXXXXResult 封装调用SDK回调函数
	// =================================================================================================================

	public void onQuestCompleted(final String questId) {
		// Reads QUEST_CALLER_THREAD, which setQuestListener writes.
		if (questListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnQuestListener not set");
			return;
		}

		if (getPropInt("QUEST_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(
							"UniSDK Base",
							"onQuestCompleted, current thread="
									+ Thread.currentThread().getId());
					questListener.onQuestCompleted(questId);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(
							"UniSDK Base",
							"onQuestCompleted, current thread="
									+ Thread.currentThread().getId());
					questListener.onQuestCompleted(questId);
				}
			});
		}
	};

	/**
	 * A missing listener is logged at debug level only, unlike the other callbacks.
	 */
	public void onReceivedNotificationDone() {
		UniSdkUtils.d("UniSDK Base", "onReceivedNotificationDone");
		if (receiveMsgListener == null) {
			UniSdkUtils.d("UniSDK Base", "receiveMsgListener null");
			return;
		}
		if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					receiveMsgListener.onReceivedNotification();
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					receiveMsgListener.onReceivedNotification();
				}
			});
		}
	}

	// =================================================================================================================
	// ===== 游戏手柄的回调函数
	// =================================================================================================================

	public void onRightStick(final float x, final float y, final PadEvent event) {
		// Same routing as the other controller callbacks.
		if (controllerListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
			return;
		}

		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base", "onRightStick, current thread="
									+ Thread.currentThread().getId());
					controllerListener.onRightStick(x, y, event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base", "onRightStick, current thread="
									+ Thread.currentThread().getId());
					controllerListener.onRightStick(x, y, event);
				}
			});
		}
	}

	/**
	 * Same routing as the other controller callbacks.
	 */
	public void onStateEvent(final PadEvent event) {
		if (controllerListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnControllerListener not set");
			return;
		}

		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base", "onStateEvent, current thread="
									+ Thread.currentThread().getId());
					controllerListener.onStateEvent(event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base", "onStateEvent, current thread="
									+ Thread.currentThread().getId());
					controllerListener.onStateEvent(event);
				}
			});
		}
	}

	// =================================================================================================================
	// ===== 退出界面的回调
	// =================================================================================================================

	public void openExitViewFailed() {
		// Calls the listener directly on the current thread in mode 1.
		if (exitListener == null) {
			UniSdkUtils.e("UniSDK Base", "exitViewListener not set");
			return;
		}
		if (getPropInt("EXIT_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					exitListener.onOpenExitViewFailed();
				}
			});
		} else {
			exitListener.onOpenExitViewFailed();
		}
	}

	// =================================================================================================================
	// ===== 协议合并回调
	// =================================================================================================================

	public void protocolFinish(final int code) {
		// Calls the listener directly on the current thread in mode 1; the mode comes from
		// setOnProtocolFinishListener.
		if (protocolFinishListener != null) {
			if (getPropInt("PROTOCOL_FINISH_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						UniSdkUtils.i("UniSDK Base",
								"runOnGLThread, protocolFinish: code=" + code
										+ ", current thread="
										+ Thread.currentThread().getId());
						protocolFinishListener.onProtocolFinish(code);
					}
				});
			} else {
				UniSdkUtils.i("UniSDK Base",
						"runOnUIThread, protocolFinish: code=" + code
								+ ", current thread="
								+ Thread.currentThread().getId());
				protocolFinishListener.onProtocolFinish(code);
			}

		} else {
			UniSdkUtils.e("UniSDK Base", "OnProtocolFinishListener not set");
		}
	}

	// =================================================================================================================
	// ===== 查找好友或排行榜相关的回调函数
	// =================================================================================================================

	public void queryAvailablesInviteesFinished(final List<AccountInfo> result) {
		// Reads FRIEND_CALLER_THREAD like the other friend callbacks.
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}
		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryAvailablesInviteesFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener
							.onQueryAvailablesInviteesFinished(result);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryAvailablesInviteesFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener
							.onQueryAvailablesInviteesFinished(result);
				}
			});
		}
	}

	/**
	 * Works out the operator paytype on a new thread. Every branch ends by setting cmccPaytype,
	 * either from the server or from the saved value, with the current default as the last
	 * fallback.
	 */
	public void queryCmccPaytype() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String gameId = getPropStr("JF_GAMEID");
				final String gameVersion = getPropStr("GAME_VERSION");
				final String channelTag = getPropStr("DERIVE_CHANNEL");
				String cmccPaytypeUrl = getPropStr("CMCC_PAYTYPE_URL");
				// These are the "UNISDK" preferences, a different file name from the "UniSDK" file
				// that getSharedPref opens.
				final SharedPreferences prefs = SdkBase.this.myCtx.getSharedPreferences("UNISDK", 0);
				if (TextUtils.isEmpty(cmccPaytypeUrl)) {
					UniSdkUtils.e("UniSDK Base", "CMCC_PAYTYPE_URL is null");
					cmccPaytype = prefs.getString("CMCC_PAYTYPE", cmccPaytype);
					UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + cmccPaytype);
					return;
				}
				// The query carries the game id, game version and derived channel tag appended to
				// CMCC_PAYTYPE_URL.
				String url = String.format(cmccPaytypeUrl + "?gameTag=%s&gameVersion=%s&channelTag=%s", gameId, gameVersion, channelTag);
				UniSdkUtils.d("UniSDK Base", url);
				NetUtil.wget(url, new WgetDoneCallback() {
					@Override
					public void ProcessResult(String text) {
						try {
							if (!TextUtils.isEmpty(text)) {
								JSONObject obj = new JSONObject(text);
								// Only code "S_OK" replaces and saves the paytype, using commit.
								// Any other reply, an empty reply, or no reply at all keeps the
								// saved or default value.
								if ("S_OK".equals(obj.getString("code"))) {
									cmccPaytype = obj.getString("data");
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("CMCC_PAYTYPE", cmccPaytype);
									editor.commit();
								} else
									cmccPaytype = prefs.getString("CMCC_PAYTYPE", cmccPaytype);
							} else
								cmccPaytype = prefs.getString("CMCC_PAYTYPE", cmccPaytype);
							UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + cmccPaytype);
						} catch (JSONException e) {
							e.printStackTrace();
							UniSdkUtils.e("UniSDK Base", "queryCmccPaytype parse json error");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Same routing as the other friend callbacks.
	 */
	public void queryFriendListFinished(final List<AccountInfo> result) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryFriendListFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListFinished(result);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryFriendListFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListFinished(result);
				}
			});
		}
	}

	public void queryFriendListInGameFinished(final List<AccountInfo> result) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base",
									"onQueryFriendListInGameFinished, current thread="
											+ Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListInGameFinished(result);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils
							.i("UniSDK Base",
									"onQueryFriendListInGameFinished, current thread="
											+ Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListInGameFinished(result);
				}
			});
		}
	}

	public void queryMyAccountFinished(final AccountInfo result) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryMyAccountFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener.onQueryMyAccountFinished(result);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onQueryMyAccountFinished, current thread="
									+ Thread.currentThread().getId());
					queryFriendListener.onQueryMyAccountFinished(result);
				}
			});
		}
	}

	public void queryRankFinished(final List<AccountInfo> result) {
		if (queryRankListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
			return;
		}

		if (getPropInt("RANK_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"queryRankFinished, current thread="
									+ Thread.currentThread().getId());
					queryRankListener.onQueryRankFinished(result);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"queryRankFinished, current thread="
									+ Thread.currentThread().getId());
					queryRankListener.onQueryRankFinished(result);
				}
			});
		}
	}

	/**
	 * Calls the listener directly on the current thread in mode 1.
	 */
	protected void querySkuDetailsDone(final List<SkuDetailsInfo> result) {
		if (querySkuDetailsListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnQuerySkuDetailsListener not set");
			return;
		}

		// The thread comes from ORDER_CALLER_THREAD, not from the key that
		// setQuerySkuDetailsListener writes.
		if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
			// GL 环境执行
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					querySkuDetailsListener.querySkuDetailsFinished(result);
				}
			});
		} else {
			querySkuDetailsListener.querySkuDetailsFinished(result);
		}
	}

	// =================================================================================================================
	// ===== 扩展函数相关
	// =================================================================================================================
	public void registerExtendFuncMethod(String funcName) {
		// broadcastExtendFunc calls instances registered for funcName first, then skips them in
		// its map loops, so each gets the event once.
		ExtendFunc.register(funcName, this);
	}

	// 游戏层可调用，重置一些SDK通用数据
	public void resetCommonProp() {
		// Clears login state and AI-detect data on this instance only; a null value removes the
		// property from propTable. GAS3_UID is kept, so createOrder can still fall back to the
		// last uid.
		setPropInt("LOGIN_STAT", 0);
		setPropStr("UIN", null);
		setPropStr("SESSION", null);

		setFeature("REQUIRE_AI_DETECT", false);
		setPropStr("AI_GLDT_TOKEN", null);
		setPropStr("AI_GLDT_TIMESTAMP", null);
		setPropStr("AI_GLDT_ALL", null);
		setPropStr("PROTOCOL_IN_LOGIN_SRC", null);

		JSONObject extraJson = new JSONObject();
		try {
			extraJson.putOpt("step", "resetCommonProp");
		} catch (JSONException e) {
			UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
		}
		// Logged with no order, so only account fields go into the record.
		saveClientLog(null, extraJson.toString());
	}

	protected void resetFields() {
		// Returns this instance to its state before setCtx and recurses into the pay children.
		// Some state is kept: loginSdkInstMap, initedChannels, featureMap, authExtraParams,
		// payChannelManager, the extend-call queue and its flag, and the startup, receive-message,
		// show-view, connect, code-scanner, QR-code, protocol, web-login and web-order listeners.
		hasInit = false;
		glThreadEnabled = false;
		uiThreadId = 0;
		myCtx = null;
		loginListener = null;
		orderListener = null;
		logoutListener = null;
		leaveSdkListener = null;
		continueListener = null;
		exitListener = null;
		controllerListener = null;
		queryFriendListener = null;
		querySkuDetailsListener = null;
		shareListener = null;
		pushListener = null;
		queryRankListener = null;
		questListener = null;
		verifyListener = null;
		extendFuncListener = null;
		glSurfaceView = null;
		if (glEventQueue != null) {
			glEventQueue.clear();
		}
		if (propTable != null) {
			propTable.clear();
		}
		if(extraPropTable != null){
			extraPropTable.clear();
		}
		if (propMap != null) {
			propMap.clear();
		}
		// Each pay child resets itself, and its own children, before the map is emptied.
		if (sdkInstMap != null) {
			// 递归调用
			for (String projectId : sdkInstMap.keySet()) {
				SdkBase sdkInst = sdkInstMap.get(projectId);
				sdkInst.resetFields();
			}
			sdkInstMap.clear();
		}
	}

	protected void runOnGLThread(Runnable runnable) {
		// A runnable queued before surfaceCreated waits for surfaceChanged. One posted after
		// surfaceCreated goes straight to the view, so it can run ahead of older queued work.
		if (glThreadEnabled) {
			glSurfaceView.queueEvent(runnable);
		} else {
			// 尚未启动 GL 环境,将事件进入队列
			glEventQueue.add(runnable);
		}
	}

	/**
	 * 保存日志至服务器
	 * @note 参数orderInfo is null可以用来打印账户相关
	 */
	public void saveClientLog(OrderInfo orderInfo, String extraInfo) {
		// Skipped when UNISDK_LOG_STATUS is 0. All properties are read from SdkMgr's instance.
		if (SdkMgr.getInst().getPropInt("UNISDK_LOG_STATUS", 1) == 0) {
			return;
		}
		// URL priority, where later wins: a built-in default only when EB is 1, then
		// JF_CLIENT_LOG_URL, then JF_OVERSEA_CLIENT_LOG_URL. No URL means no log.
		String clientLogUrl = (SdkMgr.getInst().getPropInt("EB", -1)==1)?"https://log.example/client/sdk/clientlog":"";
		if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL"))) {
			clientLogUrl = SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL");
		}
		if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL"))) {
			clientLogUrl = SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL");
		}
		if (TextUtils.isEmpty(clientLogUrl)) {
			UniSdkUtils.i("UniSDK Base", "null or empty clientLogUrl");
			return;
		}

		// extraInfo must be a JSON object string. If it fails to parse, the step data is lost and
		// only the standard fields are sent.
		JSONObject json = new JSONObject();
		if (!TextUtils.isEmpty(extraInfo)) {
			try {
				json = new JSONObject(extraInfo);
			} catch (JSONException e) {
				UniSdkUtils.e("UniSDK Base", "new JSONObject exception:" + e.getMessage());
			}
		}
		try {
			json.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID")); // 游戏标识
			json.put("uid",SdkMgr.getInst().getPropStr("UIN"));
			json.put("aid",SdkMgr.getInst().getPropStr("USERINFO_AID"));
			json.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
			json.put("hostid", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
			json.put("transid", UniSdkUtils.getTransid(myCtx));
			if (orderInfo != null) {	// 订单信息
				json.put("goodsid", orderInfo.getProductId()); // 商品代码
				json.put("goodsname", orderInfo.getProductName()); // 商品名称
				json.put("sn", orderInfo.getOrderId());// 游戏订单号
				json.put("orderid", orderInfo.getOrderId()); // 游戏订单号
				json.put("consumesn", orderInfo.getSdkOrderId());// 渠道订单号
				json.put("ordermoney", ""+(orderInfo.getProductCurrentPrice()*orderInfo.getCount())); // 订单金额
				json.put("currency", orderInfo.getOrderCurrency());// 订单币种
				json.put("paymoney", ""+(orderInfo.getProductCurrentPrice()*orderInfo.getCount())); // 实付款
				json.put("paycurrency", orderInfo.getOrderCurrency());// 支付币种
				json.put("orderchannel", orderInfo.getOrderChannel()); // 支付渠道
				json.put("orderEtc", orderInfo.getOrderEtc());//订单附加信息
				json.put("signature", orderInfo.getSignature());//订单签名信息
				json.put("webpayment", orderInfo.isWebPayment()); // 是否 WEB 支付
				json.put("orderstatus", orderInfo.getOrderStatus());//订单状态
				json.putOpt("reason", orderInfo.getOrderErrReason());//失败原因

				// Non-empty order fields replace the login values for uid, aid, roleid and hostid
				// that were written above. ordermoney and paymoney are both the string form of
				// price times count; for example, price 6 with count 2 gives the string of 12.
				if (!TextUtils.isEmpty(orderInfo.getUid())) {
					json.put("uid", orderInfo.getUid());
				}
				if (!TextUtils.isEmpty(orderInfo.getAid())) {
					json.put("aid", orderInfo.getAid());
				}
				if (!TextUtils.isEmpty(orderInfo.getUserName())) {
					json.put("roleid", orderInfo.getUserName());
				}
				if (!TextUtils.isEmpty(orderInfo.getServerId())) {
					json.put("hostid", orderInfo.getServerId());
				}

				// A cart order's extend JSON is parsed as an array into goodscart. Otherwise its
				// keys are merged in without replacing any key already set. Any parse error is
				// ignored and the log is sent without it.
				try {
					if(orderInfo.isCartOrder()) {
						json.putOpt("goodscart", new JSONArray(orderInfo.getExtendJson()));
					} else {
						JSONObject tmp = new JSONObject(orderInfo.getExtendJson());
						Iterator<String> keys = tmp.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							if(!json.has(key)) {
								json.putOpt(key, tmp.get(key));
							}
						}
					}
				} catch (Exception ex) {
					// 可以忽略错误
				}
			}

			// Channel and version fields come from this instance, while UDID comes from SdkMgr's
			// instance.
			json.put("channel", getChannel()); // 渠道标识
			json.put("version", getSDKVersion()); // 渠道版本
			json.put("uni_version", getUniSDKVersion());	// 联运SDK版本号
			json.put("base_version", SdkMgr.getBaseVersion());	// base版本号
			json.put("UDID", SdkMgr.getInst().getUdid());	// udid
			json.putOpt("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(myCtx)); // unisdk_deviceid
			// Local time with no zone, in "yyyy-MM-dd HH:mm:ss" with Locale.US digits.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			json.put("logtime", simpleDateFormat.format(new Date()));// 上报结果日志时间
			json.put("timestamp", simpleDateFormat.format(new Date()));// 上报结果时间
			// res_code defaults to 200 unless the caller's extraInfo already set it.
			if (!json.has("res_code")) {
				json.put("res_code", 200);//SDK上报结果
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UniSdkUtils.e("UniSDK Base", "saveClientLog fail, JSONException:" + e.getMessage());
			return;
		}

		UniSdkUtils.d("UniSDK Base", String.format("/saveClientLog url=%s, bodyPairs=%s", clientLogUrl, json.toString()));
		// Queued on "UniSDK" with no retry; the JF_CLIENT_LOG_URL tag ends at the shared
		// httpCallback's final return false.
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = clientLogUrl;
		item.bSync = Boolean.TRUE;
		item.leftRetry = 0; // 不重试
		item.setBody(json.toString());
		item.transParam = "JF_CLIENT_LOG_URL";

		// When JF_LOG_KEY is set, the body is signed with HMAC-SHA256 and the signature sent in a
		// header. Both body and signed text come from toString on the same unchanged object, so
		// they match. A signing error still sends the log, with an empty header map.
		String JF_CLIENT_KEY = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
		if (!TextUtils.isEmpty(JF_CLIENT_KEY)) {
			Map<String, String> jsonHeader = new HashMap<String, String>();
			try {
				String signature = Crypto.hmacSHA256Signature(JF_CLIENT_KEY, json.toString());
				jsonHeader.put("Gas3-Clientlog-Signature", signature);
			} catch (Exception e) {
				UniSdkUtils.d("UniSDK Base", "hmacSHA256Signature exception:" + e.getMessage());
			}
			item.setHeaders(jsonHeader);
		} else {
			UniSdkUtils.d("UniSDK Base", "JF_CLIENT_KEY empty");
		}

		HTTPQueue.getInstance("UniSDK").addItem(item);
	}

    /**
     * Common sender for the open and pay logs. It needs a non-empty gameid in params, a URL and
     * JF_LOG_KEY; without any of them it logs and returns.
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
        // The AES key string is the Base64 of the log key's UTF-8 bytes. Base64.DEFAULT adds line
        // breaks, including a final newline, and these are part of both the key string and the
        // data field sent.
        try {
            String encTypeKey = Base64.encodeToString(jfLogKey.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] encData = Crypto.aesEncrypt(strJson.getBytes("UTF-8"), encTypeKey);
            encryptedData = Base64.encodeToString(encData, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e("UniSDK Base", "saveLogToJF, AES encrypt error:" + e);
            return;
        }

        // The server gets only gameid in clear text; every other field is inside data.
        Map<String, String> jfOpenLogParams = new TreeMap<String, String>();
        jfOpenLogParams.put("gameid", jfGamedId);
        jfOpenLogParams.put("data", encryptedData);

        HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
        queueItem.method = "POST";
        queueItem.url = jfLogUrl;
        queueItem.bSync = true;
        // Up to 50 retries. Both open and pay logs carry the JF_PAY_LOG_URL tag.
        queueItem.leftRetry = 50;
        queueItem.setBody(jfOpenLogParams);
        queueItem.transParam = "JF_PAY_LOG_URL";
        // checkResend runs before each add, as in the detect and device senders.
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(queueItem);
    }

    /**
     * Sent once, from initSdkAt, on the first open. A missing APP_CHANNEL shows an alert, which
     * casts myCtx to Activity, and sends nothing.
     */
    public void saveLogToJFOnOpen() {
        GamerInterface gamerInterface = SdkMgr.getInst();
        Map<String, Object> jfOpenLogParams = new TreeMap<String, Object>();

        jfOpenLogParams.put("gameid", gamerInterface.getPropStr("JF_GAMEID"));
        // getPayChannel leaves out this instance's own channel, so with no pay children the login
        // channel is used.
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
        // JSONObject.NULL, not a Java null, so these keys stay in the log with JSON null values.
        jfOpenLogParams.put("ordermoney", JSONObject.NULL);
        jfOpenLogParams.put("currency", JSONObject.NULL);
        jfOpenLogParams.put("paymoney", JSONObject.NULL);
        jfOpenLogParams.put("paycurrency", JSONObject.NULL);
        String currentTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US))
                .format(new Date());
        jfOpenLogParams.put("logtime", currentTime);
        jfOpenLogParams.put("sdkversion", getSDKVersion(jfPayChannel));
        // Same URL priority as saveClientLog, using the open-log keys.
        String jfOpenLogUrl = "";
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
     * Called from checkOrderDone for statuses 1, 2 and 10. It needs APP_CHANNEL, like the open
     * log.
     */
    public void saveLogToJFOnPay(OrderInfo orderInfo) {
        GamerInterface gamerInterface = SdkMgr.getInst();
        Map<String, Object> jfPayLogParams = new TreeMap<String, Object>();

        jfPayLogParams.put("gameid", gamerInterface.getPropStr("JF_GAMEID"));
        // Uses the order's own channel, both as pay_channel and to look up the SDK version.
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
        // HAS_PAY_CB defaults to on, so isonline is "true" unless the config sets it to another
        // number.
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
        // ordermoney and paymoney are the same figure, in the order's currency.
        jfPayLogParams.put("ordermoney", money);
        jfPayLogParams.put("currency", orderInfo.getOrderCurrency());
        jfPayLogParams.put("paymoney", money);
        jfPayLogParams.put("paycurrency", orderInfo.getOrderCurrency());
        String currentTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US))
                .format(new Date());
        jfPayLogParams.put("logtime", currentTime);
        jfPayLogParams.put("sdkversion", getSDKVersion(jfPayChannel));
        jfPayLogParams.put("extendjson", orderInfo.getExtendJson());
        // Same URL priority as saveClientLog, using the pay-log keys.
        String jfPayLogUrl = "";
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

    /**
     * Passes authExtraParams, so RealNameHelper can add fields to later auth requests.
     */
    public void sdkCheckRealNameDone(int status) {
        RealNameHelper.onRealNameChecked(this, authExtraParams, status);
    }

    /**
     * Uses PUSH_CALLER_THREAD like the connect callbacks. The log text names the disconnect
     * callback.
     */
    public void selectChannelOptionFinished(boolean result) {
        if (connectListener == null) {
            UniSdkUtils.e("UniSDK Base", "connectListener not set");
            return;
        }
        if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    UniSdkUtils.i("UniSDK Base",
                            "onDisConnectToChannelFinished, current thread="
                                    + Thread.currentThread().getId());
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

    /**
     * Reads PUSH_CALLER_THREAD.
     */
    public void sendLocalNotificationFinished(final int notiId) {
        if (pushListener == null) {
            UniSdkUtils.e("UniSDK Base", "pushListener not set");
            return;
        }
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

    /**
     * Reads PUSH_CALLER_THREAD.
     */
    public void sendPushNotificationFinished(final boolean result) {
        if (pushListener == null) {
            UniSdkUtils.e("UniSDK Base", "pushListener not set");
            return;
        }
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
     * Decodes the Base64 login reply and copies its fields into SdkMgr's properties. Empty fields
     * leave existing properties untouched. A decode or parse error is printed and the fields after
     * it are skipped.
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

                    // Setting FULL_UIN also sets UIN to the text before its last "@" (see
                    // setPropStr); a non-empty sdkuid below then replaces that UIN.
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

                    // The OAuth values are written only when they differ from what is stored,
                    // which avoids needless setPropStr side effects and logs.
                    String oauthAccessToken = jsonObject.optString("access_token");
                    String tokenExpiresTime = jsonObject.optString("expires_in");
                    String oauthRefreshToken = jsonObject.optString("refresh_token");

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
                        // REAL_NAME_VERIFIED is set as follows. Status "0" gives 0. Status "1"
                        // with is_adult "0" gives 1, with "1" gives 2, and with anything else
                        // gives 3. Any other status leaves -99, and nothing is stored or sent.
                        UniSdkUtils.d("UniSDK Base", "realnameMsg = " + realnameMsgObject.toString());
                        String realnameStatus = realnameMsgObject.optString("realname_status");
                        String isAdult = realnameMsgObject.optString("is_adult");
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
                        // A stored status is also pushed to the game as a getRealnameStatus extend
                        // event.
                        if (nearlyRealnameStatus >= 0) {
                            SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", nearlyRealnameStatus);

                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                jsonObject1.put("methodId", "getRealnameStatus");
                                jsonObject1.put("status", nearlyRealnameStatus);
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
                        // optInt gives 0 for a missing or non-numeric age range, which fails the
                        // positive check below.
                        int asAgeRangeV2 = dashenObject.optInt("as_age_range_v2");
                        String timestamp = dashenObject.optString("timestamp");
                        SdkBase sdkBase = getSdkInstMap().get("ngaidetect");
                        if (sdkBase == null) {
                            UniSdkUtils.w("UniSDK Base", "not pack ngaidetect");
                        }
                        // AI detection is required only when the sign and timestamp are non-empty,
                        // the age range is positive, an "ngaidetect" child is registered and
                        // INNER_MODE_AI_DETECT is on. The three AI_GLDT properties are stored
                        // either way, on this instance rather than on SdkMgr's.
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
        // Only this instance's listener is set; unlike most setters, nothing is forwarded to
        // children.
        this.loginListener = loginListener;
        setPropInt("LOGIN_CALLER_THREAD", mode);
    }

    @Override
    public void setConnectListener(OnConnectListener listener, int mode) {
        // Pay children get PUSH_CALLER_THREAD set through their own setter and once more directly;
        // login children only through their setter.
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
        // Forwarded to pay and login children, then set here.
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
        // Forwarded to both child maps. The mode is stored under ORDER_CALLER_THREAD, which
        // setWebOrderByCodeScannerListener also writes.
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
        // Forwarded to login children only.
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setLogoutListener(logoutListener, mode);
        }
        this.logoutListener = logoutListener;
        setPropInt("LOGOUT_CALLER_THREAD", mode);
    }

    @Override
    public void setExitListener(OnExitListener exitListener, int mode) {
        // Forwarded to both child maps.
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
        // Forwarded to login children only. CONTINUE_CALLER_THREAD also decides the startup,
        // notice, splash and receive-message callbacks.
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setContinueListener(continueListener, mode);
        }
        this.continueListener = continueListener;
        setPropInt("CONTINUE_CALLER_THREAD", mode);
    }

    public void setLeaveSdkListener(OnLeaveSdkListener leaveListener, int mode) {
        // Forwarded to login children only.
        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase tmpBase = loginSdkInstMap.get(sdkName);
            tmpBase.setLeaveSdkListener(leaveListener, mode);
        }
        this.leaveSdkListener = leaveListener;
        setPropInt("LEAVE_SDK_CALLER_THREAD", mode);
    }

    @Override
    public void setControllerListener(OnControllerListener controllerListener, int mode) {
        // Forwarded to both child maps; all controller callbacks read this mode.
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
        // Forwarded to both child maps, so each child can deliver extend events, including the
        // ones it replays from its queue.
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
        // Stored as "1" or "0", so hasFeature and getPropInt read it back as on or off.
        setPropInt(key, value ? 1 : 0);
    }

    @Override
    public void setGlView(GLSurfaceView glView) {
        // Each child adds itself as a callback on the same holder, so each tracks its own
        // glThreadEnabled and drains its own queue. glView must not be null, since getHolder() is
        // called on it.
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

    public void setCtx(Context ctx) {
        // The children only get the new context; their properties are not reloaded.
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

        // Config is reloaded into this instance's propTable only, in this order: the ntunisdk
        // config, the common file, the channel file, then versions, deep-link and app info.
        // doConfigVal skips keys that already have a value, so for keys defined in several files
        // the first file read wins. Deep-link properties are merged with putAll and do override.
        loadNtUniSdkConfig();
        loadCommonConfig();
        loadChannelConfig();
        putSdkAndAppInfo();

        // Activity.runOnUiThread runs at once when setCtx is already on the UI thread; otherwise
        // the id is recorded later.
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
            // getUnsetValue always returns null, so an unset channel becomes the empty string;
            // propTable cannot hold null.
            String defaultChannel = getUnsetValue();
            if ((defaultChannel == null) || ("".equals(defaultChannel))) {
                propTable.put("APP_CHANNEL", "");
            } else {
                propTable.put("APP_CHANNEL", defaultChannel);
            }
        }
    }

    protected void setJFPayMap(String key, String value, boolean async) {
        // Adds one field that the default getJfPaylMap hands to createOrder for every later order.
        featureMap.put(key, value);
    }

    protected void setJFSauth(String key, String value, boolean force) {
        // Adds one field that goes into every later SAUTH_JSON and SAUTH_STR.
        authExtraParams.put(key, value);
    }

    @Override
    public void setOnProtocolFinishListener(OnProtocolFinishListener listener, int mode) {
        // Not forwarded to children.
        this.protocolFinishListener = listener;
        this.setPropInt("PROTOCOL_FINISH_CALLER_THREAD", mode);
    }

    @Override
    public void setPropInt(String key, int value) {
        // Stored as a decimal string through setPropStr, so aliases and side effects apply.
        setPropStr(key, Integer.toString(value));
    }

    public void setLoginStat(int stat) {
        // hasLogin tests LOGIN_STAT against 1.
        setPropInt("LOGIN_STAT", stat);
    }


    public void setLoginSauthInfo() {
        // Copies the login into WEB_UID and WEB_SESSION and builds both auth payloads. Both read
        // CLIENT_LOGIN_SN, so genClientLoginSn must run first, as it does in doLogin.
        setPropStr("WEB_UID", getPropStr("UIN"));
        setPropStr("WEB_SESSION", getPropStr("SESSION"));

        setPropStr("LOGIN_CHANNEL", getChannel());
        setPropStr("SAUTH_STR", buildSauthParams());
        setPropStr("SAUTH_JSON", getJFSauthJson());
    }

    @Override
    public void setPropStr(String key, String val) {
        // Writes go through convertPropKey, so aliases are stored under the canonical key and
        // reads through either name agree.
        key = convertPropKey(key);
        UniSdkUtils.d("UniSDK Base", "key:" + key + ",val:" + val);

        // A null value removes the key, because Hashtable rejects null values.
        if (val == null)
            propTable.remove(key);
        else if ("FULL_UIN".equals(key)) {
            setPropStr("UIN", val.substring(0, val.lastIndexOf("@")));
            propTable.put(key, val);
        } else {
            propTable.put(key, val);

            // A non-empty UIN is copied into GAS3_UID, so GAS3_UID keeps the last non-empty uid
            // after UIN is cleared or set to "".
            if (!"".equals(val) && "UIN".equals(key)) {
                propTable.put("GAS3_UID", val);
            }

            // The login JSON's auth version is also saved by AasVersionHelper.
            if("UNISDK_LOGIN_JSON".equals(key)){
                AasVersionHelper.storeAasVersion(val);
            }
        }

        // For the JF_GAMEID value g18 only, each USERINFO_AID write also sends a client log, with
        // the literal "empty" logged for a blank value.
        if ("USERINFO_AID".equals(key) && "g18".equals(this.getPropStr("JF_GAMEID"))) {
            JSONObject paramsObject = new JSONObject();
            try {
                paramsObject.putOpt("step", "setPropStr_"+key);
                if (TextUtils.isEmpty(val)) {
                    paramsObject.putOpt(key, "empty");
                } else {
                    paramsObject.putOpt(key, val);
                }
            } catch (JSONException e) {
                UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
            }
            saveClientLog(null, paramsObject.toString());
        }
    }

    @Override
    public void setPushListener(OnPushListener l, int which) {
        // Pay children get PUSH_CALLER_THREAD twice, through their setter and directly; login
        // children once.
        for (String k : sdkInstMap.keySet()) {
            final SdkBase base = sdkInstMap.get(k);
            base.setPushListener(l, which);
            base.setPropInt("PUSH_CALLER_THREAD", which);
        }
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setPushListener(l, which);
        }
        pushListener = l;
        this.setPropInt("PUSH_CALLER_THREAD", which);
    }

    @Override
    public void setQRCodeListener(OnQRCodeListener l, int which) {
        for (String k : sdkInstMap.keySet()) {
            final SdkBase base = sdkInstMap.get(k);
            base.setQRCodeListener(l, which);
        }
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setQRCodeListener(l, which);
        }
        // Stored under QRCODE_CALLER_THREAD.
        qrCodeListener = l;
        this.setPropInt("QRCODE_CALLER_THREAD", which);
    }

    @Override
    public void setQueryFriendListener(QueryFriendListener l, int which) {
        // Forwarded to both child maps; FRIEND_CALLER_THREAD covers every friend callback.
        for (String k : sdkInstMap.keySet()) {
            final SdkBase base = sdkInstMap.get(k);
            base.setQueryFriendListener(l, which);
        }
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setQueryFriendListener(l, which);
        }
        queryFriendListener = l;
        this.setPropInt("FRIEND_CALLER_THREAD", which);
    }

    @Override
    public void setQueryRankListener(QueryRankListener l, int which) {
        // RANK_CALLER_THREAD also covers the achievement and rank update callbacks.
        for (String k : sdkInstMap.keySet()) {
            final SdkBase base = sdkInstMap.get(k);
            base.setQueryRankListener(l, which);
        }
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setQueryRankListener(l, which);
        }
        queryRankListener = l;
        this.setPropInt("RANK_CALLER_THREAD", which);
    }

    @Override
    public void setQuerySkuDetailsListener(final OnQuerySkuDetailsListener l, int which) {
        // Forwarded to both child maps.
        for (String k : this.sdkInstMap.keySet()) {
            final SdkBase base = sdkInstMap.get(k);
            base.setQuerySkuDetailsListener(l, which);
        }
        for (String k : this.loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setQuerySkuDetailsListener(l, which);
        }
        querySkuDetailsListener = l;
        this.setPropInt("QUERYSKUDETAILS_CALLER_THREAD", which);
    }

    @Override
    public void setQuestListener(OnQuestListener l, int which) {
        // Forwarded to both child maps.
        for (String k : sdkInstMap.keySet()) {
            final SdkBase base = sdkInstMap.get(k);
            base.setQuestListener(l, which);
        }
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setQuestListener(l, which);
        }
        questListener = l;
        this.setPropInt("QUEST_CALLER_THREAD", which);
    }

    @Override
    public void setReceiveMsgListener(OnReceiveMsgListener l, int which) {
        // Forwarded to login children only, and writes the same CONTINUE_CALLER_THREAD key as
        // setContinueListener.
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setReceiveMsgListener(l, which);
        }
        receiveMsgListener = l;
        this.setPropInt("CONTINUE_CALLER_THREAD", which);
    }

    @Override
    public void setShareListener(OnShareListener l, int which) {
        // Forwarded to both child maps.
        for (String k : sdkInstMap.keySet()) {
            final SdkBase base = sdkInstMap.get(k);
            base.setShareListener(l, which);
        }
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setShareListener(l, which);
        }
        shareListener = l;
        this.setPropInt("SHARE_CALLER_THREAD", which);
    }

    @Override
    public void setShowViewListener(OnShowViewListener l, int which) {
        // The key is SHOW_VIEW_THREAD, which setUserPushFinished also reads.
        for (String k : sdkInstMap.keySet()) {
            final SdkBase base = sdkInstMap.get(k);
            base.setShowViewListener(l, which);
            base.setPropInt("SHOW_VIEW_THREAD", which);
        }
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setShowViewListener(l, which);
        }
        this.showViewListener = l;
        this.setPropInt("SHOW_VIEW_THREAD", which);
    }

    @Override
    public void setStartupListener(OnStartupListener l, int which) {
        // Forwarded to login children only. The mode is stored under LOGIN_CALLER_THREAD, the key
        // notifyLoginDone reads. startupDone and getNoticeMsgDone pick their thread from
        // CONTINUE_CALLER_THREAD.
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setStartupListener(l, which);
        }
        startupListener = l;
        this.setPropInt("LOGIN_CALLER_THREAD", which);
    }

    @Override
    public void setUserInfo(String info, String caller) {
        // info is used as the property key and caller as its value.
        this.setPropStr(info, caller);
    }

    public void setUserPushFinished(final boolean isSetSuccess) {
        if (pushListener == null) {
            UniSdkUtils.e(TAG, "pushListener not set");
            return;
        }
        // Picks its thread from SHOW_VIEW_THREAD, the key setShowViewListener writes.
        if (this.getPropInt("SHOW_VIEW_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG, "onSetUserPushFinished, current thread="
                            + Thread.currentThread().getId());
                    pushListener.onSetUserPushFinished(isSetSuccess);
                }
            });

        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG, "onSetUserPushFinished, current thread="
                            + Thread.currentThread().getId());
                    pushListener.onSetUserPushFinished(isSetSuccess);
                }
            });
        }
    }

    @Override
    public void setVerifyListener(OnVerifyListener l, int which) {
        // Forwarded to both child maps.
        for (String k : sdkInstMap.keySet()) {
            final SdkBase base = sdkInstMap.get(k);
            base.setVerifyListener(l, which);
        }
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setVerifyListener(l, which);
        }
        this.verifyListener = l;
        this.setPropInt("VERIFY_CALLER_THREAD", which);
    }

    public void setWebLoginByCodeScannerListener(OnLoginDoneListener l, int which) {
        // Forwarded to login children only.
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setWebLoginByCodeScannerListener(l, which);
        }
        loginDoneListener = l;
        this.setPropInt("WEB_LOGIN_CALLER_THREAD", which);
    }

    public void setWebOrderByCodeScannerListener(OnOrderCheckListener l, int which) {
        // Forwarded to both child maps; writes ORDER_CALLER_THREAD, shared with setOrderListener.
        for (String k : sdkInstMap.keySet()) {
            final SdkBase base = sdkInstMap.get(k);
            base.setWebOrderByCodeScannerListener(l, which);
        }
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setWebOrderByCodeScannerListener(l, which);
        }
        orderCheckListener = l;
        this.setPropInt("ORDER_CALLER_THREAD", which);
    }

    @Override
    public void setWebViewListener(OnWebViewListener l, int which) {
        // Not forwarded; WebViewProxy holds one listener for the whole process.
        WebViewProxy.getInstance().setWebViewListener(l);
        this.setPropInt("WEBVIEW_CALLER_THREAD", which);
    }

    /**
     * call shareFinished() to tell platform 'share finished'
     */
    public void shareFinished(final boolean isShareSuccess) {
        // Reads SHARE_CALLER_THREAD.
        if (shareListener == null) {
            UniSdkUtils.e(TAG, "shareListener not set");
            return;
        }
        if (this.getPropInt("SHARE_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG,
                            "shareFinished, current thread=" + Thread.currentThread().getId());
                    shareListener.onShareFinished(isShareSuccess);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG,
                            "shareFinished, current thread=" + Thread.currentThread().getId());
                    shareListener.onShareFinished(isShareSuccess);
                }
            });
        }
    }

    public void showViewFinished(final String event) {
        // Dispatches on the exact event text. Any string other than the four names calls nothing.
        if (showViewListener == null) {
            UniSdkUtils.e(TAG, "showViewListener not set");
            return;
        }

        if (this.getPropInt("SHOW_VIEW_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG, "showViewFinished, current thread="
                            + Thread.currentThread().getId());
                    if ("onRewarded()".equals(event))
                        showViewListener.onRewarded();
                    if ("onOpened()".equals(event))
                        showViewListener.onOpened();
                    if ("onFailed()".equals(event))
                        showViewListener.onFailed();
                    if ("onClosed()".equals(event))
                        showViewListener.onClosed();
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG, "showViewListener, current thread="
                            + Thread.currentThread().getId());
                    if ("onRewarded()".equals(event))
                        showViewListener.onRewarded();
                    if ("onOpened()".equals(event))
                        showViewListener.onOpened();
                    if ("onFailed()".equals(event))
                        showViewListener.onFailed();
                    if ("onClosed()".equals(event))
                        showViewListener.onClosed();
                }
            });
        }
    }

    public void startupDone() {
        // Calls the listener directly on the current thread in mode 1.
        if (startupListener == null) {
            UniSdkUtils.e(TAG, "startupListener not set");
            return;
        }
        if (this.getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                public void run() {
                    startupListener.startupDone();
                }
            });
        } else {
            startupListener.startupDone();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Drains the queued work on every size or format change while the surface is up. After the
        // first drain the queue stays empty, because runOnGLThread posts directly until
        // surfaceDestroyed.
        if (glThreadEnabled) {
            // run task which scheduled in openGL thread before surface is ready
            Iterator<Runnable> iter = glEventQueue.iterator();
            while (iter.hasNext()) {
                glSurfaceView.queueEvent(iter.next());
            }
            glEventQueue.clear();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // From here on runOnGLThread posts straight to the view.
        glThreadEnabled = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Later GL work is queued again until the next surface change.
        glThreadEnabled = false;
    }

    /**
     * call updateAchievementFinished() to notify 'update achievement finished'
     */
    public void updateAchievementFinished(final boolean isUpdateAchievementSuccess) {
        // Reads RANK_CALLER_THREAD.
        if (queryRankListener == null) {
            UniSdkUtils.e(TAG, "QueryRankListener not set");
            return;
        }
        if (this.getPropInt("RANK_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG,
                            "updateAchievementFinished, current thread="
                                    + Thread.currentThread().getId());
                    queryRankListener.onUpdateAchievement(isUpdateAchievementSuccess);
                }
            });

        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG,
                            "updateAchievementFinished, current thread="
                                    + Thread.currentThread().getId());
                    queryRankListener.onUpdateAchievement(isUpdateAchievementSuccess);
                }
            });
        }
    }

    /**
     * call updateRankFinished() to notify 'update rank finish'
     */
    public void updateRankFinished(final boolean isUpdateRankSuccess) {
        // Reads RANK_CALLER_THREAD.
        if (queryRankListener == null) {
            UniSdkUtils.e(TAG, "QueryRankListener not set");
            return;
        }
        if (this.getPropInt("RANK_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG,
                            "updateRankFinished, current thread=" + Thread.currentThread().getId());
                    queryRankListener.onUpdateRankFinished(isUpdateRankSuccess);
                }
            });

        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG,
                            "updateRankFinished, current thread=" + Thread.currentThread().getId());
                    queryRankListener.onUpdateRankFinished(isUpdateRankSuccess);
                }
            });
        }
    }

    /**
     * 直接登录(未校验是否实名认证)是否启用
     */
    protected boolean useNewSdkProcedure() {
        // The same flag that getPropStr checks when it chooses sdk_token over gas_token.
        return 1 == this.getPropInt("ENABLE_CLIENT_CHECK_REALNAME", 0);
    }

    public void verifyDone(final boolean result, final int flag, final String msg) {
        // Reads VERIFY_CALLER_THREAD.
        if (verifyListener == null) {
            UniSdkUtils.e(TAG, "OnVerifyListener not set");
            return;
        }
        if (this.getPropInt("VERIFY_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG, "verifyDone, current thread=" + Thread.currentThread().getId());
                    if (result)
                        verifyListener.onSuccess(flag, msg);
                    else
                        verifyListener.onFailure(flag, msg);
                }
            });
        } else {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG, "verifyDone, current thread=" + Thread.currentThread().getId());
                    if (result)
                        verifyListener.onSuccess(flag, msg);
                    else
                        verifyListener.onFailure(flag, msg);
                }
            });
        }
    }

    public void webLoginByCodeScanner() {
        // Reports success (code 0) at once.
        webLoginByCodeScannerDone(0);
    }

    protected void webLoginByCodeScannerDone(final int code) {
        // anonymousLoginTime is updated even when no listener is set.
        anonymousLoginTime = System.currentTimeMillis();
        if (loginDoneListener == null) {
            UniSdkUtils.e(TAG, "OnWebLoginDoneListener not set");
            return;
        }
        // Code 0 sets WEB_LOGIN_STATUS to "1" on SdkMgr's instance; doLogin sets it back to "0".
        if (code == 0) {
            SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "1");
        }
        if (this.getPropInt("WEB_LOGIN_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG, "runOnGLThread, web loginDone: code="
                            + code
                            + ", current thread=" + Thread.currentThread().getId());

                    loginDoneListener.loginDone(code);
                }
            });
        } else {
            UniSdkUtils.i(TAG, "runOnUIThread, web loginDone: code=" + code
                    + ", current thread="
                    + Thread.currentThread().getId());
            loginDoneListener.loginDone(code);
        }
    }

    private void requestSdkUid(int which) {
        // Fetches the sdk uid when the channel gave none. The URL is UNISDK_JF_GAS3_URL plus
        // "get_sdkuid", adding a slash only when the base lacks one: "base/api" gives
        // "base/api/get_sdkuid".
        String gas3url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String postUrl = "";
        if (!TextUtils.isEmpty(gas3url)) {
            StringBuilder postUrlBuilder = new StringBuilder(gas3url);
            if (gas3url.endsWith("/")) {
                postUrlBuilder.append("get_sdkuid");
            } else {
                postUrlBuilder.append("/get_sdkuid");
            }
            postUrl = postUrlBuilder.toString();
        }
        // Without a GAS3 base URL no request is made; login fails with 10, as a failed fetch does.
        if (TextUtils.isEmpty(postUrl)) {
            UniSdkUtils.e(TAG, "get_sdkuid url empty");
            doLogin(10);
            return;
        }

        // SAUTH_JSON is stored and then read back through getPropStr, so the posted body carries
        // the step fields and token that getPropStr appends.
        String unisdkLoginJson = this.getJFSauthJson();
        this.setPropStr("SAUTH_JSON", unisdkLoginJson);

        HTTPQueue.QueueItem sdkUidQueueItem = HTTPQueue.NewQueueItem();
        sdkUidQueueItem.method = "POST";
        sdkUidQueueItem.url = postUrl;
        sdkUidQueueItem.bSync = Boolean.TRUE; // sync mode
        sdkUidQueueItem.leftRetry = 0; // no retry
        unisdkLoginJson = getPropStr("SAUTH_JSON");
        sdkUidQueueItem.setBody(unisdkLoginJson);
        sdkUidQueueItem.transParam = "UNISDK_JF_GET_SDKUID";
        // ChannelUidCallback gets the original login code to continue the flow.
        sdkUidQueueItem.callback = new ChannelUidCallback(this, which);
        // The signature covers the method, URL and body as built by Crypto.getSignSrc. Without a
        // key the request is sent unsigned.
        String JF_LOG_KEY = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(JF_LOG_KEY)) {
            final Map<String, String> headers = new HashMap<String, String>();
            try {
                headers.put(
                        "X-Client-Sign",
                        Crypto.hmacSHA256Signature(
                                JF_LOG_KEY,
                                Crypto.getSignSrc(sdkUidQueueItem.method,
                                        postUrl, unisdkLoginJson)));
            } catch (Exception e) {
                UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
            }
            sdkUidQueueItem.setHeaders(headers);
        } else {
            UniSdkUtils.e(TAG, "JF_CLIENT_KEY empty");
        }
        HTTPQueue.getInstance("PAY").addItem(sdkUidQueueItem);
    }

    private void onInitResult(int ret) {
        // Sends the sdkInitFinish event through SdkMgr's own ntExtendFunc, which dispatches and
        // broadcasts it on the UI thread like a call from the game. Any error is ignored.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("methodId", "sdkInitFinish");
            jsonObject.putOpt("code", ret);
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (Exception e) {
            // notification is best-effort
        }
    }

    /**
     * 构建SAUTH参数
     */
    private String buildSauthParams() {
        // Builds the query-string form of the auth data. A missing JF_GAMEID only shows an alert.
        String sGameid = SdkMgr.getInst().getPropStr("JF_GAMEID");
        if (TextUtils.isEmpty(sGameid)) {
            StrUtil.showAlertDialog((Activity) myCtx, "",
                    "请在assets\\xxx_data中配置JF_GAMEID");
        }
        String sessionId = this.getPropStr("SESSION");
        String appVersion = this.getSDKVersion(this.getChannel());
        StringBuilder sb = new StringBuilder();

        try {
            sb.append(String.format(
                    "gameid=%s&login_channel=%s&app_channel=%s&platform=%s&username=%s&udid=%s&sessionid=%s&sdk_version=%s",
                    sGameid, this.getChannel(), this.getAppChannel(), this.getPlatform(),
                    this.getPropStr("UIN") + "@" + this.getPlatform() + "." + this.getChannel() + ".win.gamesdk.example", this.getUdid(),
                    sessionId == null ? "null" : URLEncoder.encode(sessionId, "UTF-8"),
                    appVersion == null ? "null" : URLEncoder.encode(appVersion, "UTF-8")));
            String real_ip = getPropStr("LOCAL_IP", "127.0.0.1");
            sb.append("&ip=").append(URLEncoder.encode(real_ip, "UTF-8"));
            if (!TextUtils.isEmpty(this.getPropStr("JF_AIM_INFO"))) {
                sb.append("&aim_info=").append(URLEncoder.encode(this.getPropStr("JF_AIM_INFO"), "UTF-8"));
            }
            // Extra parameters are appended in HashMap order, after ip and the optional aim_info.
            for (String key : authExtraParams.keySet()) {
                sb.append("&").append(key).append("=");
                sb.append(URLEncoder.encode(authExtraParams.get(key), "UTF-8"));
            }
            // is_unisdk_guest is added only for guests, never as 0.
            if (this.hasGuestLogined()) {
                sb.append("&is_unisdk_guest=1");
            }
            // client_login_sn is appended without encoding.
            sb.append("&client_login_sn=");
            sb.append(SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN"));
            String pri_sac = getPropStr("PRI_SAC");
            String pri_sp = getPropStr("PRI_SP");
            sb.append("&source_app_channel=").append(TextUtils.isEmpty(pri_sac) ? "" :
                pri_sac);
            sb.append("&source_platform=").append(TextUtils.isEmpty(pri_sp) ? "" :
                pri_sp);
        } catch (UnsupportedEncodingException e) {
            UniSdkUtils.d(TAG, "UnsupportedEncodingException" + e.getMessage());
        }

        // the string carries the session id, so only its length is logged
        UniSdkUtils.d(TAG, "SAUTH_STR length:" + sb.length());

        return sb.toString();
    }

    /**
     * Returns millis, an underscore and a three-digit counter, as in "<millis>_007". The counter
     * runs 1 to 999 and then 0, so up to 1000 ids made within the same millisecond stay distinct.
     */
    private static String generateRequestId() {
        requestIdSeq = requestIdSeq + 1;
        if (requestIdSeq >= 1000)
            requestIdSeq = 0;
        return System.currentTimeMillis() + "_" + String.format("%03d", requestIdSeq);
    }

    private void saveChannelAndPlatform() {
        // Snapshots the app channel and platform at ntInit. SOURCE_* are read by createOrder for
        // web payments, PRI_* by the auth builders.
        String sac = getAppChannel();
        String sp = getPlatform();
        UniSdkUtils.d("UniSDK Base", "sac = " + sac + ", sp = " + sp);
        setPropStr("SOURCE_APP_CHANNEL", sac);
        setPropStr("PRI_SAC", sac);
        setPropStr("SOURCE_PLATFORM", sp);
        setPropStr("PRI_SP", sp);
    }


    /**
     * True for the 9game login channel whatever the SIM. Otherwise it needs REQUEST_CMCC_PAYTYPE
     * on SdkMgr's instance, a SIM that maps to CCTYPE_CMCC, and both operator channel keys
     * present, each either as a pay child or as this channel. It is evaluated again on each call.
     */
    private boolean needCmccPayType() {
        UniSdkUtils.d("UniSDK Base", "hasFeature(ConstProp.REQUEST_CMCC_PAYTYPE)="
                + hasFeature("REQUEST_CMCC_PAYTYPE"));
        UniSdkUtils.d("UniSDK Base", "getCCTypeByImsi()=" + getCCTypeByImsi());
        UniSdkUtils.d("UniSDK Base", "contain_mm=" + sdkInstMap.containsKey("mm_10086"));
        UniSdkUtils.d("UniSDK Base", "contain_g=" + sdkInstMap.containsKey("g_10086"));
        // 移动卡且mm与g渠道都存在时需要请求计费方式，9game渠道总是需要
        Boolean contain_mm = sdkInstMap.containsKey("mm_10086") || getChannel().equals("mm_10086");
        Boolean contain_g = sdkInstMap.containsKey("g_10086") || getChannel().equals("g_10086");
        return (SdkMgr.getInst().hasFeature("REQUEST_CMCC_PAYTYPE")
                && getCCTypeByImsi().equals("CCTYPE_CMCC")
                && contain_mm
                && contain_g)
                || (getChannel().equals("9game"));
    }

    /**
     * 上报设备信息
     */
    private void postDeviceInfo() {
        // Posts one device record, called from setupAfterLogin. The IMSI is sent under the idfa
        // field.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("project", "unisdk");
            jsonObject.put("source", "unisdk");
            jsonObject.put("type", "device_info");
            jsonObject.put("device_model", UniSdkUtils.getMobileModel());
            jsonObject.put("udid", SdkMgr.getInst().getUdid());
            jsonObject.put("imei", UniSdkUtils.getMobileIMEI(myCtx));
            jsonObject.put("idfa", UniSdkUtils.getMobileIMSI(myCtx));

            jsonObject.put("game_project", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            jsonObject.put("os_name", "android");
            jsonObject.put("neid", SdkMgr.getInst().getPropStr("neid"));
            jsonObject.put("app_channel", SdkMgr.getInst().getAppChannel());
            jsonObject.put("sdk_ver", getSDKVersion(this.getChannel()));
            jsonObject.put("common_sdk_ver", SdkMgr.getBaseVersion());

            jsonObject.putOpt("unisdk_deviceid", SdkMgr.getInst().getPropStr("UNISDK_DEVICE_ID"));

            String oaid = UniSdkUtils.getOAID(myCtx);
            if (!TextUtils.isEmpty(oaid)) {
                jsonObject.putOpt("oaid", oaid);
            }
            String msaOaid = SdkMgr.getInst().getPropStr("MSA_OAID");
            if (!TextUtils.isEmpty(msaOaid)) {
                jsonObject.putOpt("msa_oaid", msaOaid);
            }
            String vaid = SdkMgr.getInst().getPropStr("VAID");
            if (!TextUtils.isEmpty(vaid)) {
                jsonObject.putOpt("vaid", vaid);
            }
            String aaid = SdkMgr.getInst().getPropStr("AAID");
            if (!TextUtils.isEmpty(aaid)) {
                jsonObject.putOpt("aaid", aaid);
            }
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK Base", "device_info parse error");
            e.printStackTrace();
        }

        // Nothing is sent without SDC_DEVICE_INFO_URL, unless EB is 1, which selects a built-in
        // address.
        String url = SdkMgr.getInst().getPropStr("SDC_DEVICE_INFO_URL");
        if (TextUtils.isEmpty(url)) {
            if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
                url = "https://device-info.example";
            } else {
                url = "";
            }
        }
        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.i("UniSDK Base", "null or empty url, postDevInfo2SDC will not go on");
            return;
        }


        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.bSync = true;
        item.setBody(jsonObject.toString());
        item.transParam = "SDC";
        // checkResend runs before each add.
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    // 默认加载ntunisdk_common_data
    private void loadCommonConfig() {
        // Reads the ntunisdk_common_data asset as UTF-8 JSON. A missing or empty file is skipped
        // quietly.
        String SDK_CHANNEL_NAME = "ntunisdk_common_data";
        InputStream ins = null;
        String info = null;
        try {
            ins = myCtx.getAssets().open(SDK_CHANNEL_NAME, AssetManager.ACCESS_BUFFER);
            if (ins == null) {
                UniSdkUtils.d("UniSDK Base", SDK_CHANNEL_NAME + " null");
                return;
            }

            // available() is taken as the file size and a single read fills the buffer.
            int length = ins.available();
            if (length == 0) return;

            byte[] buffer = new byte[length];
            ins.read(buffer);
            info = new String(buffer, "UTF-8");
        } catch (IOException e) {
            UniSdkUtils.i("UniSDK Base", SDK_CHANNEL_NAME + " config not found");
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }
        String msg = null;
        if (info == null) {
            msg = SDK_CHANNEL_NAME + " is null";
            UniSdkUtils.d("UniSDK Base", msg);
            return;
        } else {
            // 配置内含密钥，只记录长度
            UniSdkUtils.d("UniSDK Base", SDK_CHANNEL_NAME + " length = " + info.length());
        }
        // 此处仅对字符是否包含中文符号进行处理。
        if (info.contains("：") || info.contains("“") || info.contains("”")) {
            // A full-width colon or curly quote only logs an error; parsing still goes on.
            msg = SDK_CHANNEL_NAME + "包含中文特殊字符";
            UniSdkUtils.e("UniSDK Base", msg);
        }
        JSONTokener jsonParser = new JSONTokener(info);
        try {
            JSONObject data = (JSONObject) jsonParser.nextValue();

            // An empty APP_CHANNEL is filled from the APK channel reader first, and from this file
            // only when the reader finds none.
            if (TextUtils.isEmpty(getAppChannel())) {
                String temp = CpsChannelReader.getAppchannel(myCtx);
                if (!TextUtils.isEmpty(temp)) {
                    // apk包有getAppchannel，如果有值直接放入
                    propTable.put("APP_CHANNEL", temp);
                } else {
                    // 通用data文件
                    doConfigVal(data, "APP_CHANNEL", false);
                }
            }
            // doConfigVal fills only keys that are still unset, so values from ntunisdk_config,
            // read earlier, win.
            doConfigVal(data, "JF_GAMEID");
            doConfigVal(data, "XM_GAMEID");
            doConfigVal(data, "YY_GAMEID");
            doConfigVal(data, "DEBUG_MODE");
            doConfigVal(data, "DEBUG_LOG");
            doConfigVal(data, "UNISDK_LOG_STATUS");
            doConfigVal(data, "JF_LOG_KEY");
            doConfigVal(data, "JF_OPEN_LOG_URL");
            doConfigVal(data, "JF_PAY_LOG_URL");
            doConfigVal(data, "JF_CLIENT_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_OPEN_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_PAY_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_CLIENT_LOG_URL");
            doConfigVal(data, "UNISDK_JF_GAS3");
            doConfigVal(data, "UNISDK_JF_GAS3_WEB");
            doConfigVal(data, "UNISDK_JF_GAS3_URL");

            doConfigVal(data, "SDK_WHO_REQ_URL");
            doConfigVal(data, "SDK_DETECT_URL");
            doConfigVal(data, "SDK_DUMP_URL");
            doConfigVal(data, "SDK_UNI_UPDATE_URL");
            doConfigVal(data, "SDK_ECHOES_URL");
            doConfigVal(data, "UNISDK_DRPF_URL");

            //日志设备信息
            doConfigVal(data, "SDC_DEVICE_INFO_URL");

            //sdk开关独立环境
            doConfigVal(data, "SDK_SWITCHER_URL_PROJECT");
            //sdk开关
            doConfigVal(data, "SDK_SWITCHER_URL");
            doConfigVal(data, "NOAH_APPID");


        } catch (JSONException e) {
            msg = SDK_CHANNEL_NAME + " config parse to json error";
            UniSdkUtils.i("UniSDK Base", msg);
        }
    }

    /**
     * 加载渠道配置文件（渠道名_data）
     */
    private void loadChannelConfig() {
        // Reads "<channel>_data" the same way, after the common file. Keys that both files define
        // keep the common file's value.
        String SDK_CHANNEL_NAME;
        String fileName = getChannel() + "_data";
        InputStream ins = null;
        String info = null;
        try {
            ins = myCtx.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
            if (ins == null) {
                UniSdkUtils.d("UniSDK Base", fileName + " open fail");
                return;
            }

            int length = ins.available();
            if (length == 0) {
                UniSdkUtils.w("UniSDK Base", fileName + " is empty");
                return;
            }
            byte[] buffer = new byte[length];
            ins.read(buffer);
            info = new String(buffer, "UTF-8");
        } catch (IOException e) {
            UniSdkUtils.i("UniSDK Base", fileName + " read exception");
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }

        // An empty or missing file skips the whole channel config.
        if (TextUtils.isEmpty(info)) {
            UniSdkUtils.d("UniSDK Base", fileName + " is empty");
            return;
        }
        // 处理Base64编码的xxx_data文件
        try {
            //支持base64方式编码的文件读取；
            if (StrUtil.isBase64(info)) {
                // Text that StrUtil.isBase64 accepts is decoded first. A decode error is printed
                // and the raw text is parsed instead.
                info = new String(Base64.decode(info, Base64.DEFAULT), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SDK_CHANNEL_NAME = fileName;
        String msg = null;
        // 此处仅对字符是否包含中文符号进行处理。
        if (info.contains("：") || info.contains("“") || info.contains("”")) {
            msg = SDK_CHANNEL_NAME + "包含中文特殊字符";
            UniSdkUtils.e("UniSDK Base", msg);
        }
        JSONTokener jsonParser = new JSONTokener(info);
        try {
            // A top level that is not a JSON object fails at this cast.
            JSONObject data = (JSONObject) jsonParser.nextValue();

            doConfigVal(data, "UNISDK_SERVER_KEY", false);
            // StrUtil gets the server key right after loading, or null when none is configured.
            StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));
            doConfigVal(data, "GAMEID", false);
            doConfigVal(data, "APP_KEY");
            doConfigVal(data, "APP_SECRET");
            doConfigVal(data, "APPID");
            doConfigVal(data, "APP_NAME", false);
            doConfigVal(data, "APP_LOCATION");
            doConfigVal(data, "APP_VERSION", false);
            doConfigVal(data, "SCR_ORIENTATION", false);
            doConfigVal(data, "CPID");
            doConfigVal(data, "CP_KEY");
            doConfigVal(data, "SERVER_ID");
            doConfigVal(data, "PAY_CB_URL", false);
            doConfigVal(data, "RSA_PRIVATE");
            doConfigVal(data, "RSA_PUBLIC");
            doConfigVal(data, "SDK_UPDATE_CHECK_STRICT");
            doConfigVal(data, "BUOY_PRIVATEKEY");
            doConfigVal(data, "USER_ID");
            doConfigVal(data, "PACKET_ID");
            doConfigVal(data, "EXCHANGE_RATE");
            doConfigVal(data, "EXCHANGE_UNIT");
            doConfigVal(data, "CHANNEL_ID");
            doConfigVal(data, "SPLASH");
            doConfigVal(data, "SPLASH_TIME");
            doConfigVal(data, "SPLASH_COLOR");
            doConfigVal(data, "SPLASH_SECOND");
            doConfigVal(data, "DEBUG_MODE");
            doConfigVal(data, "DEBUG_LOG");
            // The same APP_CHANNEL fallback as in loadCommonConfig; here it only applies when both
            // earlier steps left the channel empty.
            if (TextUtils.isEmpty(getAppChannel())) {
                String temp = CpsChannelReader.getAppchannel(myCtx);
                if (!TextUtils.isEmpty(temp)) {
                    // apk包有getAppchannel，如果有值直接放入
                    propTable.put("APP_CHANNEL", temp);
                } else {
                    // 通用data文件
                    doConfigVal(data, "APP_CHANNEL", false);
                }
            }

            doConfigVal(data, "LAUNCHER_NAME");
            doConfigVal(data, "APPSFLYER_DEV_KEY");
            doConfigVal(data, "ADVERTISER_APPID");
            doConfigVal(data, "TIMELINE_KEY");
            // 平台账号体系KEY
            doConfigVal(data, "PLATFORM_KEY");
            doConfigVal(data, "GAME_REGION");
            doConfigVal(data, "CN");
            doConfigVal(data, "AS");
            doConfigVal(data, "US");
            doConfigVal(data, "SA");
            doConfigVal(data, "GAME_ENGINE");  //游戏引擎
            doConfigVal(data, "CC_SHOW_FPS_SETTING");
            doConfigVal(data, "CC_DEFAULT_FPS");
            doConfigVal(data, "PAYTYPE");
            doConfigVal(data, "PAYCODE");
            doConfigVal(data, "MONTHTYPE");
            doConfigVal(data, "LIANYUN");
            doConfigVal(data, "SINGLE_CB", false);
            doConfigVal(data, "DK_APPID");
            doConfigVal(data, "DK_APP_KEY");
            doConfigVal(data, "SHARE_QQ_API");
            doConfigVal(data, "SHARE_WEIBO_API");
            doConfigVal(data, "SHARE_WEIXIN_API");
            doConfigVal(data, "SHARE_YIXIN_API");
            // 是否启用游客登录。
            doConfigVal(data, "ENABLE_EXLOGIN_GUEST");
            // 是否启用微博登录。
            doConfigVal(data, "ENABLE_EXLOGIN_WEIBO");
            // 是否启用手机登录。
            doConfigVal(data, "ENABLE_EXLOGIN_MOBILE");
            // 是否启用google+ 登录。
            doConfigVal(data, "ENABLE_EXLOGIN_GOOGLEPLUS");
            // 数据上报模式控制
            doConfigVal(data, "DATA_REPORT_MODE");
            doConfigVal(data, "GAME_NAME", false);

            doConfigVal(data, "RETRIEVE_USER");
            doConfigVal(data, "DOMAIN");
            doConfigVal(data, "QQ_APPID");
            doConfigVal(data, "QQ_APP_KEY");
            doConfigVal(data, "WX_APPID");
            doConfigVal(data, "WX_APP_KEY");
            doConfigVal(data, "WEIBO_SSO_APP_KEY");
            doConfigVal(data, "WEIBO_SSO_URL", false);
            doConfigVal(data, "OFFER_ID");
            doConfigVal(data, "VERIFY_MODE");
            // REQUEST_UNISDK_SERVER decides whether continueOrderSetting first creates orders on
            // the SDK server.
            doConfigVal(data, "REQUEST_UNISDK_SERVER");
            doConfigVal(data, "UNISDK_CREATEORDER_URL");               //  请求创建订单的URL。
            doConfigVal(data, "UNISDK_QUERYORDER_URL");                // 请求查询订单的URL。
            doConfigVal(data, "UNISDK_CONSUMEORDER_URL");                // 请求消耗订单的URL。
            doConfigVal(data, "LANGUAGE_CODE");
            doConfigVal(data, "COUNTRY_CODE");
            doConfigVal(data, "PURCHASE_REG_SERVER");
            doConfigVal(data, "SPLASH_TYPE");

            doConfigVal(data, "REQUEST_CMCC_PAYTYPE");

            // 默认的CMCC计费方式
            doConfigVal(data, "DEFAULT_CMCC_PAYTYPE");

            doConfigVal(data, "GAME_VERSION");
            doConfigVal(data, "DERIVE_CHANNEL");

            doConfigVal(data, "CMCC_PAYTYPE_URL");

            doConfigVal(data, "UNISDK_LOG_STATUS");

            doConfigVal(data, "JF_LOG_KEY");
            doConfigVal(data, "JF_OPEN_LOG_URL");
            doConfigVal(data, "JF_PAY_LOG_URL");
            doConfigVal(data, "JF_CLIENT_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_OPEN_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_PAY_LOG_URL");
            doConfigVal(data, "JF_OVERSEA_CLIENT_LOG_URL");

            doConfigVal(data, "JF_GAMEID");
            doConfigVal(data, "XM_GAMEID");
            doConfigVal(data, "YY_GAMEID");

            // 是否有PayCallback
            doConfigVal(data, "HAS_PAY_CB");

            doConfigVal(data, "NEED_PLAY_GAME_SERVICE");

            doConfigVal(data, "UNISDK_SERVER_URL", false);

            doConfigVal(data, "ENABLE_UNISDK_GUEST_DISCONNECT");
            doConfigVal(data, "ENABLE_UNISDK_GUEST_UI");
            // 是否禁用浮标
            doConfigVal(data, "FLOATBTN_CLOSED");
            doConfigVal(data, "FLOAT_BTN_POS");

            // Keys passed with false are stored unvalidated, like the URLs here.
            doConfigVal(data, "UPDATE_CHECK_URL", false);
            doConfigVal(data, "UPDATE_DOWNLOAD_URL", false);
            doConfigVal(data, "UNISDK_SERVER_MODE");
            doConfigVal(data, "UNISDK_SERVER_EXTPARAM");
            doConfigVal(data, "UNISDK_EXT_INFO");


            doConfigVal(data, "CODE_SCANNER_PAY_URL");

            doConfigVal(data, "ENABLE_TV");

            doConfigVal(data, "EXTERNAL_OP_LIST");
            doConfigVal(data, "REMOVE_PERMISSION_LIST");

            doConfigVal(data, "UNISDK_JF_GAS3");
            doConfigVal(data, "UNISDK_JF_GAS3_WEB");
            doConfigVal(data, "UNISDK_JF_GAS3_URL");

            doConfigVal(data, "SKIN_TYPE"); //皮肤种类
            doConfigVal(data, "USR_NAME", false);
            doConfigVal(data, "OVERSEA_CHANNEL");

            doConfigVal(data, "SDK_WHO_REQ_URL");
            doConfigVal(data, "SDK_DETECT_URL");
            doConfigVal(data, "SDK_DUMP_URL");
            doConfigVal(data, "SDK_UNI_UPDATE_URL");
            doConfigVal(data, "SDK_ECHOES_URL");
            doConfigVal(data, "UNISDK_DRPF_URL");

            //日志设备信息
            doConfigVal(data, "SDC_DEVICE_INFO_URL");
            //sdk开关独立环境
            doConfigVal(data, "SDK_SWITCHER_URL_PROJECT");
            //sdk开关
            doConfigVal(data, "SDK_SWITCHER_URL");
            doConfigVal(data, "NOAH_APPID");


            //针对特殊渠道的特殊处理
            doSepcialConfigVal(data);
        } catch (JSONException e) {
            msg = getChannel() + "_data config parse to json error";
            UniSdkUtils.i("UniSDK Base", msg);
        }

    }

    /**
     * Unlike doConfigVal, putAll overwrites values, so deep-link properties override every config
     * file.
     */
    private void mergeDeepLinkConfig() {
        propTable.putAll(DeepLinkConfig.getProps());
    }

    private void loadNtUniSdkConfig() {

        // Tries ntunisdk_config and falls back to ntunisdk.cfg. Only EB, NO_ANDROIDID and
        // OVERSEA_PROJECT are taken, unvalidated. EB set to 1 switches several senders to built-in
        // URLs.
        AssetManager am = myCtx.getAssets();
        String nios = "ntunisdk_config";
        InputStream inputStream = null;
        try {
            inputStream = am.open(nios, AssetManager.ACCESS_BUFFER);
        } catch (Exception e) {
            UniSdkUtils.i(TAG, "fail to read ntunisdk_config, try ntunisdk.cfg");
        }
        if (inputStream == null) {
            nios = "ntunisdk.cfg";
            try {
                inputStream = am.open(nios, AssetManager.ACCESS_BUFFER);
            } catch (IOException e) {
                UniSdkUtils.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
                UniSdkUtils.d(TAG, nios + " is null");
                return;
            }
        }

        String valueStr = null;
        if (inputStream != null) {
            try {
                int length = inputStream.available();
                if (length == 0) {
                    return;
                }
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                valueStr = new String(buffer, "UTF-8");

            } catch (IOException e) {
                UniSdkUtils.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            UniSdkUtils.d(TAG, "ntunisdk_config/ntunisdk.cfg null");
            return;
        }

        if (valueStr == null) {
            UniSdkUtils.d(TAG, nios + " is null");
            return;
        }

        UniSdkUtils.d(TAG, valueStr);
        // A full-width colon or curly quote only logs an error.
        if (valueStr.contains("\uff1a") || valueStr.contains("\u201c") || valueStr.contains("\u201d")) {
            UniSdkUtils.e(TAG, nios + "包含中文特殊字符");
        }

        JSONTokener jsonParser = new JSONTokener(valueStr);
        try {
            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
            // Read first, so these values win over any later file that defines the same keys.
            doConfigVal(jsonObj, "EB", false);
            doConfigVal(jsonObj, "NO_ANDROIDID", false);
            doConfigVal(jsonObj, "OVERSEA_PROJECT", false);
        } catch (JSONException e) {
            UniSdkUtils.i(TAG, "ntunisdk_config/ntunisdk.cfg config parse to json error");
        }
    }

    private void putSdkAndAppInfo() {
        mergeDeepLinkConfig();
        // sdk info
        propTable.put("unisdk_sdk_version_base", SdkMgr.getBaseVersion());
        // Both version keys hold the base version.
        propTable.put("unisdk_sdk_version_common", SdkMgr.getBaseVersion());
        // The channel version is also copied to SdkMgr's instance when it exists. Any error here
        // is swallowed.
        if (!TextUtils.isEmpty(getSDKVersion())) {
            try {
                propTable.put("unisdk_sdk_version_" + getChannel(), getSDKVersion());
                if (SdkMgr.getInst() != null) {
                    SdkMgr.getInst().setPropStr("unisdk_sdk_version_" + getChannel(), getSDKVersion());
                }
            } catch (Throwable e) {
            }
        }

        // app info
        Thread putAppInfoThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // App and device information is filled on a background thread, so
                // APP_PACKAGE_NAME, IS_EMULATOR and the rest may be missing right after setCtx
                // returns.
                propTable.put("APP_PACKAGE_NAME", UniSdkUtils.getAppPackageName(myCtx));
                propTable.put("APP_VERSION_CODE", "" + UniSdkUtils.getAppVersionCode(myCtx));
                propTable.put("APP_VERSION_NAME", UniSdkUtils.getAppVersionName(myCtx));

                // Emulator
                propTable.put("IS_EMULATOR",
                        UniSdkUtils.isEmulator(myCtx) ? "1" : "0");
                // Root
                propTable.put("IS_DEVICE_ROOTED",
                        (UniSdkUtils.isDeviceRooted()) ? "1" : "0");
            }
        });

        putAppInfoThread.start();
    }

    /**
     * Runs on a background thread, started from ntInit.
     */
    private void requestAimInfo() {

        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // local timezone info
                JSONObject aimJson = new JSONObject();
                try {
                    // tz is the short timezone name with GMT, UTC and ":" removed; "GMT+08:00"
                    // becomes "+0800".
                    TimeZone dTimeZone = TimeZone.getDefault();
                    aimJson.put("tz", dTimeZone.getDisplayName(false, TimeZone.SHORT).replace("GMT",
                            "").replace("UTC", "").replace(":", ""));
                    aimJson.put("tzid", dTimeZone.getID());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "get timeZone exception:" + e.getMessage());
                }
                // Stored at once, so auth payloads built before the reply carry the timezone only.
                setPropStr("JF_AIM_INFO", aimJson.toString());

                // Without SDK_WHO_REQ_URL, EB picks between two built-in hosts, so the request is
                // always made.
                String url = SdkMgr.getInst()
                        .getPropStr("SDK_WHO_REQ_URL");
                if (TextUtils.isEmpty(url)) {
                    final String ufoHost = "aim.region-a.example";
                    final String nieHost = "aim.region-b.example";

                    int useNie = SdkMgr.getInst()
                            .getPropInt("EB", 0);
                    if (1 == useNie) {
                        url = "https://" + nieHost + "/";
                    } else {
                        url = "https://" + ufoHost + "/";
                    }
                }

                if (TextUtils.isEmpty(url)) {
                    UniSdkUtils.i(TAG, "null or empty url, request aim info will not go on");
                    return;
                }

                String respString = NetUtil.doGetOnce(url);

                if (!TextUtils.isEmpty(respString)) {
                    JSONObject wTmpJson;
                    try {
                        wTmpJson = new JSONObject(respString);
                        Iterator<String> iterator = wTmpJson.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // The "ip" field is stored as "aim" and as LOCAL_IP; every other reply
                            // field is copied into JF_AIM_INFO unchanged.
                            if ("ip".equalsIgnoreCase(key)) {
                                aimJson.put("aim", wTmpJson.opt(key));
                                setPropStr("LOCAL_IP", wTmpJson.optString(key));
                            } else {
                                aimJson.put(key, wTmpJson.opt(key));
                            }
                        }
                        setPropStr("JF_AIM_INFO", aimJson.toString());

                        // With the new procedure, an Activation event is sent once the reply has
                        // been merged.
                        if (useNewSdkProcedure()) {
                            dispatchDrpf(ActivationInfoBuilder.build(myCtx), "Activation");
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "sauth aim info exception:" + e.getMessage());
                    }
                }
            }
        });

        loginThread.start();
    }

    /**
     * Parses the login JSON before the log, so the properties are updated even when logging is
     * off.
     */
    private void logLoginSuccess() {
        String loginJson = getPropStr("UNISDK_LOGIN_JSON");
        setBackSauthLoginJson(loginJson);

        JSONObject loginJsonObj = new JSONObject();
        try {

            loginJsonObj.putOpt("UNISDK_LOGIN_JSON", loginJson);

            // step
            loginJsonObj.putOpt("step", "ntGameLoginSuccess_sauthCallback");

        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, loginJsonObj.toString());
    }

    /**
     * Applies one device id to this instance, every login child and every pay child, using
     * "unknown" when none is found.
     */
    private void fillDeviceId() {
        String deviceId = UniSdkUtils.getDeviceIdentifier(myCtx, this);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "unknown";
        }

        // User's device id: DEVICE_ID, UDID
        setPropStr("DEVICE_ID", deviceId);
        setPropStr("UDID", deviceId);
        for (SdkBase sdk : getLoginSdkInstMap().values()) {
            sdk.setPropStr("DEVICE_ID", deviceId);
            sdk.setPropStr("UDID", deviceId);
        }
        for (SdkBase sdk : getSdkInstMap().values()) {
            sdk.setPropStr("DEVICE_ID", deviceId);
            sdk.setPropStr("UDID", deviceId);
        }
    }

    protected void doConfigVal(JSONObject jsonObject, String key, boolean isValidate) {

        // Copies one key from a config JSON when present and the property is still unset.
        // getString turns non-string values into their string form.
        if (!jsonObject.has(key)) {
            return;
        }

        String tmpValue = null;
        try {
            tmpValue = jsonObject.getString(key);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "no tag:" + key);
        }

        // The unset test goes through getPropStr, so keys it always computes, such as UDID, are
        // never unset and never copied from config.
        if (tmpValue != null && getPropStr(key) == null) {
            UniSdkUtils.d(TAG, "doConfigVal: " + key + "--->" + tmpValue);
            if (isValidate) {
                tmpValue = StrUtil.validate(tmpValue);
            }
            // APP_CHANNEL goes straight into propTable. Other keys go through setPropStr, so
            // aliases and side effects such as UIN to GAS3_UID apply.
            if ("APP_CHANNEL".equalsIgnoreCase(key)) {
                propTable.put("APP_CHANNEL", tmpValue);
            } else {
                setPropStr(key, tmpValue);
            }
        }
    }

    /**
     * Core of the login flow after the channel result. It is package-private and is called from
     * loginDone, jfCheckRealNameDone and the uid and realname helpers.
     */
    void doLogin(int loginCode) {

        loginStartTime = System.currentTimeMillis();

        // report the login result to the detect service
        if (loginCode != 0) {
            // Code 13 is reported under detect id 38 and any other nonzero code under id 8; code 0
            // is not reported here.
            if (loginCode == 13) {
                uploadDetectData(getDetectData(38, loginCode, ""));
            } else {
                uploadDetectData(getDetectData(8, loginCode, ""));
            }
        }

        // default error message
        if (10 == loginCode && TextUtils.isEmpty(
                SdkMgr.getInst().getPropStr("UNISDK_LOGIN_ERR_MSG"))) {
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", "sdk login error");
        }

        // generate client login sn
        genClientLoginSn();

        // client newSauth
        SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "0");
        setLoginSauthInfo();

        // Codes 0, 13 and 130 count as success. With the new procedure, UniSauthLauncher always
        // runs on success. Otherwise it runs unless UNI_SAUTH_FALLBACK or OVERSEA_PROJECT is on,
        // in which case ENABLE_CLIENT_SAUTH set to 1 sends a client auth request. Example: code 0,
        // fallback on, client auth off gives notifyLoginDone(0) at once.
        boolean isLoginSuccess = (loginCode == 0 || loginCode == 13 || loginCode == 130);
        boolean isNoah = useNewSdkProcedure();
        boolean uniSauthFallback = hasFeature("UNI_SAUTH_FALLBACK");
        boolean clientSauthEnable = 1 == getPropInt("ENABLE_CLIENT_SAUTH", 0);
        boolean overseaProject = hasFeature("OVERSEA_PROJECT");
        boolean shouldUniSauth = true;
        if (!isNoah) {
            if (uniSauthFallback || overseaProject) {
                shouldUniSauth = false;
            }
        }
        UniSdkUtils.i(TAG, "isNoah:" + isNoah + ", uniSauthFallback:" + uniSauthFallback + ", overseaProject:" + overseaProject);
        UniSdkUtils.i(TAG, "should UniSauth: " + shouldUniSauth);
        if (isLoginSuccess && (shouldUniSauth || clientSauthEnable)) {

            if (shouldUniSauth) {
                UniSauthLauncher.launch(myCtx, this, loginCode);
            } else {
                requestClientSauth(loginCode);
            }

        } else {

            notifyLoginDone(loginCode);
        }
    }

    /**
     * Five-argument form: each pay child first, then this instance, on the UI thread.
     */
    @Override
    public void ntCreateQRCode(final String url, final int width, final int height, final String logoUrl, final String other) {
        final long threadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UniSdkUtils.d(TAG, "cur thread:" + threadId + ",ui thread:" + Thread.currentThread().getId());
                for (String dc : sdkInstMap.keySet()) {
                    sdkInstMap.get(dc).createQRCode(url, width, height, logoUrl, other);
                }
                createQRCode(url, width, height, logoUrl, other);
            }
        });
    }

    /**
     * Package-private. A later put replaces a child registered under the same key.
     */
    void addSdkInstMap(Map<String, SdkBase> instMap) {
        if (instMap != null) {
            sdkInstMap.putAll(instMap);
        }
    }

    /**
     * Last step of a login. Success codes clear UNISDK_LOGIN_ERR_MSG, the loading dialog from
     * loginDone is dismissed, and then the listener is called.
     */
    public void notifyLoginDone(int loginCode) {

        if (loginCode == 0 || loginCode == 13 || loginCode == 130) {
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", "");
        }

        LoadingDialog.getInstance((Activity) myCtx).dismiss();
        if (loginListener != null) {
            // The mode comes from LOGIN_CALLER_THREAD, written by setLoginListener and
            // setStartupListener. In mode 1 the listener runs on the current thread.
            int loginThread = getPropInt("LOGIN_CALLER_THREAD", 1);
            if (2 == loginThread) {
                final int code = loginCode;
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.i(TAG, "runOnGLThread, loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());
                        loginListener.loginDone(code);
                    }
                });
            } else {
                UniSdkUtils.i(TAG, "runOnUIThread, loginDone: code=" + loginCode + ", current thread=" + Thread.currentThread().getId());
                loginListener.loginDone(loginCode);
            }
        } else {
            UniSdkUtils.e(TAG, "OnLoginDoneListener not set");
        }

        // The log carries SAUTH_JSON as read through getPropStr, with its step fields. If it is
        // not valid JSON, the catch also skips step and unisdk_code.
        JSONObject saveLogJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(getPropStr("SAUTH_JSON"))) {
                saveLogJson.putOpt("SAUTH_JSON", new JSONObject(getPropStr("SAUTH_JSON")));
            }

            // step
            saveLogJson.putOpt("step", "loginDone_base");

            saveLogJson.putOpt("unisdk_code",
                    loginCode + "");

        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, saveLogJson.toString());
    }

    /**
     * Package-private, like addSdkInstMap; later puts replace children with the same key.
     */
    void addLoginSdkInstMap(Map<String, SdkBase> loginSdkInstMap) {
        if (loginSdkInstMap != null) {
            this.loginSdkInstMap.putAll(loginSdkInstMap);
        }
    }

    /**
     * Posts a detect record to SDK_DETECT_URL, or to a built-in host only when EB is 1; otherwise
     * the record is dropped.
     */
    private void uploadDetectData(String data) {

        if (TextUtils.isEmpty(data)) {
            UniSdkUtils.w(TAG, "detect jsonStr is empty");
            return;
        }

        String url = SdkMgr.getInst().getPropStr("SDK_DETECT_URL");
        if (TextUtils.isEmpty(url)) {
            final String nieHost = "detect.region-b.example/client/mobile_upload";

            int useNie = SdkMgr.getInst()
                    .getPropInt("EB", -1);
            if (1 == useNie) {
                url = "https://" + nieHost;
            } else {
                url = "";
            }
        }

        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.i(TAG, "null or empty url, detect will not go on");
            return;
        }

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.bSync = true;
        item.setBody(data);
        item.transParam = "DETECT";

        // before post detect data, checkResend
        HTTPQueue.getInstance("UniSDK").checkResend();

        // No retry count is set here, so the queue item keeps its default.
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * The guest check runs on the caller's thread, before anything is posted.
     */
    @Override
    public void ntPresentQRCodeScanner(final String extraKey, final int extraValue) {

        if (rejectIfGuest("ntPresentQRCodeScanner")) {
            return;
        }

        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The scanner with the extras is opened on each sub-SDK and then on this instance.
                for (String dc : sdkInstMap.keySet()) {
                    SdkBase sdkBase = sdkInstMap.get(dc);
                    sdkBase.presentQRCodeScanner(extraKey, extraValue);
                }
                presentQRCodeScanner(extraKey, extraValue);
            }
        });
    }

    /**
     * With a "messengerKit" child, the log goes through it as a MessengerPostData extend call;
     * otherwise it is posted from a new thread through the "UniSDK" queue. action is the project
     * name used in the default URL.
     */
    public void dispatchDrpf(JSONObject param, String action, String key, String value) {
        if (getSdkInstMap().containsKey("messengerKit")) {
            sendDrpfLog(param, action, key, value);
        } else {
            sendDrpfReport(param, action, key, value);
        }
    }

    /**
     * Client-side auth for projects that skip UniSauth. Any missing piece (URL, parsable body or
     * signing key), or a signing error, ends the login with code 10. ClientSauthCallback handles
     * the reply.
     */
    private void requestClientSauth(int loginCode) {

        UniSdkUtils.d(TAG, "clientSauth");
        String serverUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        if (TextUtils.isEmpty(serverUrl)) {

            UniSdkUtils.d(TAG, "UNISDK_JF_GAS3_URL is empty");
            notifyLoginDone(10);
            return;
        }
        UniSdkUtils.d(TAG, "UNISDK_JF_GAS3_URL:" + serverUrl);

        // The URL is UNISDK_JF_GAS3_URL plus "client_sauth", with a slash added only when missing.
        StringBuilder sb = new StringBuilder(serverUrl);
        if (serverUrl.endsWith("/")) {
            sb.append("client_sauth");
        } else {
            sb.append("/client_sauth");
        }
        String url = sb.toString();

        // Read through getPropStr, so the body carries the step fields and token.
        String bodyText = SdkMgr.getInst().getPropStr("SAUTH_JSON");
        JSONObject bodyJson = null;
        try {

            bodyJson = new JSONObject(bodyText);
            // USERINFO_HOSTID as an int: 0 when unset or not numeric.
            int hostid = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
            bodyJson.put("hostid", hostid);

            String ip = SdkMgr.getInst().getPropStr("LOCAL_IP");
            bodyJson.put("ip", TextUtils.isEmpty(ip) ? "127.0.0.1" : ip);

        } catch (Exception e) {
            UniSdkUtils.d(TAG, "sauthJson exception:" + e.getMessage());
        }

        if (bodyJson == null) {
            UniSdkUtils.d(TAG, "clientSauth bodyJson is empty");
            notifyLoginDone(10);
            return;
        }

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(bodyJson.toString());
        item.transParam = "UNISDK_CLIENT_SAUTH";

        // ClientSauthCallback receives the original login code.
        item.callback = new ClientSauthCallback(this, loginCode);

        String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        String sdkTag = "PAY";

        // Signed with JF_LOG_KEY over the method, URL and body. Without a key the request is never
        // sent.
        if (!TextUtils.isEmpty(key)) {
            try {
                String signSrc = Crypto.getSignSrc(item.method, url, bodyJson.toString());
                String clientHeader = Crypto.hmacSHA256Signature(key, signSrc);

                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("X-Client-Sign", clientHeader);
                item.setHeaders(headerMap);
                HTTPQueue.getInstance(sdkTag).addItem(item);
            } catch (Exception e) {
                UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
                notifyLoginDone(10);
            }
        } else {
            UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
            notifyLoginDone(10);
        }

    }


    // region extendSupport

    @Override
    public void ntExtendFunc(final String paramJson, final Object... objects) {

        // Same as the single-argument form, but the extra objects are passed along. Only
        // ExtendFunc's inner handlers are tried before broadcasting; the fromAiDetect and pharos
        // cases of dispatchExtendFunc do not apply here.
        if (null == myCtx) {
            UniSdkUtils.d(TAG, "call ntExtendFunc(json, objects), myCtx null");
            return;
        }

        try {
            final JSONObject jsonObject = new JSONObject(paramJson);
            final String methodId = jsonObject.optString("methodId");
            final boolean notMainThread = jsonObject.optBoolean("notMainThread", false);
            UniSdkUtils.d(TAG, "ntExtendFunc methodId:" + methodId);

            final long threadId = Thread.currentThread().getId();

            if (notMainThread) {

                UniSdkUtils.d(TAG, "cur thread:" + threadId);
                if (!dispatchExtendFuncWithArgs(methodId, jsonObject, objects)) {
                    broadcastExtendFuncWithArgs(methodId, paramJson, objects);
                }
            } else {

                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.d(TAG, "cur thread:" + threadId + ",ui thread:" + Thread.currentThread().getId());

                        if (!dispatchExtendFuncWithArgs(methodId, jsonObject, objects)) {
                            broadcastExtendFuncWithArgs(methodId, paramJson, objects);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "ntExtendFunc JSONException:" + e.getMessage());
        }

    }
	
	// 通过sdk服务器创建订单
	private void createOrder(final OrderInfo orderInfo)
	{
		// Creates the order on the SDK server before the channel payment. Without
		// UNISDK_CREATEORDER_URL the order fails at once with status 3.
		UniSdkUtils.i("UniSDK Base", "createOrder");
		final OrderInfo order= orderInfo;
		String createOrderUrl = getPropStr("UNISDK_CREATEORDER_URL");
		if (TextUtils.isEmpty(createOrderUrl)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_CREATEORDER_URL is empty");
			order.setOrderStatus(3);
			order.setOrderErrReason("create order fail");
			checkOrderDone(order);
			return;
		}
		
		// A UIN that is empty or "0" falls back to GAS3_UID, the last non-empty uid seen.
		String uid = getPropStr("UIN");
		if(TextUtils.isEmpty(uid) || "0".equals(uid)){
			uid = getPropStr("GAS3_UID");
		}
		
		String gameUid = getPropStr("USERINFO_UID");
		String serverid = getPropStr("USERINFO_HOSTID");
		String rolename = getPropStr("USERINFO_NAME");
		String rolelevel = getPropStr("USERINFO_GRADE");
		String extInfo = getPropStr("UNISDK_EXT_INFO");
		// USERINFO_AID as an int, -1 when unset, sent as text such as "-1".
		String aid = getPropInt("USERINFO_AID",-1) + "";
		
		// For web payments, qrCodeParams replace every identity value; aid is replaced only when
		// the JSON has a nonzero USERINFO_AID.
		String qrCodeParams = orderInfo.getQrCodeParams();
		if(orderInfo.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)){
			UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
			try {
				JSONObject jsonObj = new JSONObject(qrCodeParams);
				uid = jsonObj.optString("UIN");
				gameUid = jsonObj.optString("USERINFO_UID");
				serverid = jsonObj.optString("USERINFO_HOSTID");
				rolename = jsonObj.optString("USERINFO_NAME");
				if(jsonObj.optInt("USERINFO_AID", 0) != 0){
					aid = String.valueOf(jsonObj.optInt("USERINFO_AID", -1));
				}
				rolelevel = jsonObj.optString("USERINFO_GRADE");
				extInfo = jsonObj.optString("UNISDK_EXT_INFO");
			} catch (JSONException e) {
				e.printStackTrace();
				UniSdkUtils.d("UniSDK Base", "\u6570\u636eqrCodeParams json\u89e3\u6790\u9519\u8bef");
			}
		}
		
		// A non-empty field already on the order wins; blank order fields are filled from the
		// values chosen above.
		if(TextUtils.isEmpty(orderInfo.getUid())){
			orderInfo.setUid(uid);
		}else{
			uid = orderInfo.getUid();
		}
		if(TextUtils.isEmpty(orderInfo.getAid())){
			orderInfo.setAid(aid);
		}else{
			aid = orderInfo.getAid();
		}
		if(TextUtils.isEmpty(orderInfo.getServerId())){
			orderInfo.setServerId(serverid);
		}else{
			serverid = orderInfo.getServerId();
		}
		if(TextUtils.isEmpty(orderInfo.getUserName())){
			orderInfo.setUserName(gameUid);
		}else{
			gameUid = orderInfo.getUserName();
		}
		if(TextUtils.isEmpty(orderInfo.getJfExtInfo())){
			orderInfo.setJfExtInfo(extInfo);
		}else{
			extInfo = orderInfo.getJfExtInfo();
		}
		
		TreeMap<String,Object> jfParams = new TreeMap<String, Object>();
		// The ally check here overrides the pay channel and also writes it back to the order.
		String payChannel = getPayChannelByPid(orderInfo.getProductId());
		if(null != payChannelManager && payChannelManager.allyPayEnabled()){
			payChannel = "allysdk";
			orderInfo.setOrderChannel("allysdk");
		}
		UniSdkUtils.d("UniSDK Base", "paychannel=" + payChannel);
		jfParams.put("paychannel", payChannel);
		jfParams.put("uid", uid);
		jfParams.put("loginchannel", getLoginChannel(payChannel));
		jfParams.put("platform", getPlatform());
		jfParams.put("appchannel", getAppChannel());
		jfParams.put("bid", orderInfo.getProductId());
		jfParams.put("count", orderInfo.getCount() + "");
		jfParams.put("aid", aid);
		jfParams.put("ip", UniSdkUtils.a(myCtx));
		jfParams.put("sdkversion", getSDKVersion(payChannel)); // 应使用当前渠道的版本
		jfParams.put("udid", getUdid());
		jfParams.put("roleid", gameUid);
		jfParams.put("deviceid", getPropStr("DEVICE_ID"));
		jfParams.put("serverid", serverid);
		jfParams.put("rolename", rolename);
		jfParams.put("rolelevel", rolelevel);
		jfParams.put("macaddr", UniSdkUtils.getMacAddress(myCtx));
		jfParams.put("devname", UniSdkUtils.getMobileModel());
		jfParams.put("devversion", UniSdkUtils.getMobileVersion());
		jfParams.put("rooted", UniSdkUtils.isDeviceRooted() ? "1" : "0");
		// Whole seconds since the epoch, cast to int.
		jfParams.put("timestamp", "" + (int)(System.currentTimeMillis() / 1000));

		// 从外发传入的keyValue字符串取值
		String privateParam = orderInfo.getJfExtInfo();
		// JfExtInfo was filled from UNISDK_EXT_INFO above when blank; only if it is still empty is
		// UNISDK_SERVER_PRIVATEPARAM used.
		jfParams.put("privateparam", TextUtils.isEmpty(privateParam)? getPropStr("UNISDK_SERVER_PRIVATEPARAM"): privateParam);
		jfParams.put("extparam", getPropStr("UNISDK_SERVER_EXTPARAM"));
		jfParams.put("ext_info", extInfo);
		
		// Web payments report the channel and platform saved at ntInit instead of the current
		// values.
		String appChannel = getAppChannel();
		String platform = getPlatform();
		if(orderInfo.isWebPayment()){
			appChannel = getPropStr("SOURCE_APP_CHANNEL");
			platform = getPropStr("SOURCE_PLATFORM");
		}
		jfParams.put("source_app_channel", TextUtils.isEmpty(appChannel) ? "" : appChannel);
		jfParams.put("source_platform", TextUtils.isEmpty(platform) ? "" : platform);
		// For this channel, serviceid is the text before the first comma of its sdk pid, and only
		// when the pid contains a comma: "123,456" gives "123".
		if("wo_app".equals(payChannel)) { // 额外字段
			UniSdkUtils.i("UniSDK Base", "extra pair for wo_app");
			jfParams.put("feename", orderInfo.getProductName());
			
			String sdkPid = (String)orderInfo.getSdkPids().get(payChannel);
			if(!TextUtils.isEmpty(sdkPid) && sdkPid.contains(",")) {
				String arr[] = sdkPid.split(",");
				jfParams.put("serviceid", arr[0]);
			}
			jfParams.put("channelid", payChannel);
			jfParams.put("appversion", UniSdkUtils.getAppVersionName(myCtx));
			jfParams.put("imei", UniSdkUtils.getMobileIMEI(myCtx));
		}
		else if ("youxiqun_sdk".equals(payChannel)){
			jfParams.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
		}
		else if ("myapp".equals(payChannel)) { // 应用宝渠道
			jfParams.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
			jfParams.put("logintype", SdkMgr.getInst().getPropStr("LOGIN_TYPE"));
			jfParams.put("paytoken", SdkMgr.getInst().getPropStr("PAY_TOKEN"));
			jfParams.put("pf", SdkMgr.getInst().getPropStr("PF"));
			jfParams.put("pfkey", SdkMgr.getInst().getPropStr("PFKEY"));
		}
		else if ("yixin".equals(payChannel)) {
			jfParams.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
			jfParams.put("channelversion", SdkMgr.getInst().getPropStr("APP_VERSION"));
			UniSdkUtils.i("UniSDK Base", "yixin channelversion=" + SdkMgr.getInst().getPropStr("APP_VERSION"));
		}
		else if ("zqgame".equals(payChannel)) {
			jfParams.put("sessionid", SdkMgr.getInst().getPropStr("CPID"));
			jfParams.put("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
		}
		
		// 接口参数定制
		Map<String, String> jfPaylMapMethod = getJfPaylMap(orderInfo);
		// Custom fields: this instance's map first, then each child's merged in, with later
		// children winning in HashMap order. The result replaces standard fields of the same name.
		for (String key : sdkInstMap.keySet()) {
			Map<String, String> jfPaylMap = sdkInstMap.get(key).getJfPaylMap(orderInfo);
			if (jfPaylMapMethod != null) {
				if (jfPaylMap != null) {
					jfPaylMapMethod.putAll(jfPaylMap);
				}
			} else {
				jfPaylMapMethod = jfPaylMap;
			}
		}
		if (jfPaylMapMethod != null && !jfPaylMapMethod.isEmpty()) {
			for (String key : jfPaylMapMethod.keySet()) {
				String value = jfPaylMapMethod.get(key);
				jfParams.put(key, value);
			}
		}
		UniSdkUtils.d("UniSDK Base", String.format("/createorder url=%s, bodyPairs=%s", createOrderUrl, jfParams));
		
		// One attempt on the "PAY" queue, with the body protected by the server RSA key.
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = createOrderUrl;
		item.bSync = true;
		item.leftRetry = 0;
		item.setBody(jfParams);
		item.keyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
		item.transParam = "UNISDK_CREATEORDER_URL";
		item.callback = new HTTPCallback() {
			@Override
			public boolean processResult(String result, String transParam) {
				UniSdkUtils.d("UniSDK Base", "/createorder result=" + result);
				// Every path returns false. An empty reply fails the order with status 3.
				if (TextUtils.isEmpty(result)) {
					UniSdkUtils.e("UniSDK Base", "/createorder no response");
					orderInfo.setOrderStatus(3);
					orderInfo.setOrderErrReason("create order fail");
					checkOrderDone(orderInfo);
					return false;
				}

				try {
					JSONObject json = new JSONObject(result);
					int code = json.optInt("code");
					int subCode = json.optInt("subcode");
					String errorMsg = json.optString("err");
					String msg = json.optString("msg");
					String popup = json.optString("popup", "None");
					int aas_ff_code = json.optInt("aas_ff_code", -1);
					String aas_ff_rule = json.optString("aas_ff_rule");
					
					// 保存高可用版本信息
					JSONArray jsonArray = json.optJSONArray("aas_version");
					// The aas_version array is stored joined by commas: ["a","b"] gives "a,b".
					if(jsonArray != null){
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < jsonArray.length(); i++) {
							if(i == jsonArray.length() - 1){
								sb.append(jsonArray.optString(i));
							}else{
								sb.append(jsonArray.optString(i));
								sb.append(",");
							}
						}
						setPropStr("AAS_VERSION", sb.toString());
					}
					
					// Code 420 takes its text from "message" and turns a missing popup into "1".
					if(420 == code){
						msg = json.optString("message");
						if(!TextUtils.isEmpty(msg)){
							errorMsg = msg;
						}
						if("None".equalsIgnoreCase(popup)){
							popup = "1";
						}
					}
					// The server's codes and message stay on the order for the game, whatever the
					// outcome.
					orderInfo.setJfCode(code);
					orderInfo.setJfSubCode(subCode);
					orderInfo.setJfMessage(errorMsg);
					orderInfo.setJfAasFfCode(aas_ff_code);
					orderInfo.setJfAasFfRule(aas_ff_rule);
					
					// On 200 the server's sn becomes the order id, etc, sdkOrderId and signature
					// are copied when present, and processOrder sends the order to the channel.
					if (200 == code) { // 创建订单成功
						
						String orderId = json.optString("sn");
						String orderEtc = json.optString("etc");
						String sdkOrderId = json.optString("sdkOrderId");
						String orderSignature = json.optString("signature");
						orderInfo.setOrderId(orderId);
						if(!TextUtils.isEmpty(orderEtc))
							orderInfo.setOrderEtc(orderEtc);
						if(!TextUtils.isEmpty(sdkOrderId))
							orderInfo.setSdkOrderId(sdkOrderId);
						if(!TextUtils.isEmpty(orderSignature))
							orderInfo.setSignature(orderSignature);
						
						UniSdkUtils.i("UniSDK Base", "/createorder success");
						processOrder(orderInfo);
						return false;
					}
					// Any other code shows the server tip through JfGas, then fails with status 3
					// below. A parse error also ends there.
					JfGas.createOrderTips((SdkBase) SdkMgr.getInst(), popup, msg, aas_ff_rule);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				UniSdkUtils.e("UniSDK Base", "/createorder fail");
				orderInfo.setOrderStatus(3);
				orderInfo.setOrderErrReason("create order fail");
				checkOrderDone(orderInfo);
				return false;
			}
		};
		HTTPQueue.getInstance("PAY").addItem(item);
	}
	
	/**
	 * Package-private hook that returns SdkMgr's channel whatever payChannel is.
	 */
	String getLoginChannel(String payChannel) {
		return SdkMgr.getInst().getChannel();
	}

	/**
	 * Asks the SDK server whether the order was paid. Nothing is sent for a null order, an empty
	 * order id, or without UNISDK_QUERYORDER_URL.
	 */
	private void queryMpayResult(OrderInfo orderInfo) {
		if (orderInfo == null) {
			return;
		}
		final OrderInfo order= orderInfo;
		String orderId = order.getOrderId();
		UniSdkUtils.i("UniSDK Base", "queryMpayResult, sn=" + orderId);
		if (TextUtils.isEmpty(orderId)) {
			return;
		}

		String queryOrderUrl = SdkMgr.getInst().getPropStr("UNISDK_QUERYORDER_URL");
		if (TextUtils.isEmpty(queryOrderUrl)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_QUERYORDER_URL is empty");
			return;
		}
		String queryOrderKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
		String uid;
		// The pay channel is looked up on SdkMgr's instance from the product.
		String payChannel = SdkMgr.getInst().getPayChannelByPid(order.getProductId());
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		uid = SdkMgr.getInst().getPropStr("UIN");
		if(TextUtils.isEmpty(uid) || "0".equals(uid)){
			uid = getPropStr("GAS3_UID");
		}
		String gameUid = SdkMgr.getInst().getPropStr("USERINFO_UID");
		String qrCodeParams = order.getQrCodeParams();
		// Web payments use the scanning user's UIN and role from qrCodeParams. Non-empty order
		// fields still win over these below.
		if(order.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)){
			UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
			try {
				JSONObject jsonObj = new JSONObject(qrCodeParams);
				uid = jsonObj.optString("UIN");
				gameUid = jsonObj.optString("USERINFO_UID");
			} catch (JSONException e) {
				e.printStackTrace();
				UniSdkUtils.d("UniSDK Base", "\u6570\u636eqrCodeParams json\u89e3\u6790\u9519\u8bef");
			}
		}
		
		if(TextUtils.isEmpty(order.getUid())){
			order.setUid(uid);
		}else{
			uid = order.getUid();
		}
		if(TextUtils.isEmpty(order.getUserName())){
			order.setUserName(gameUid);
		}else{
			gameUid = order.getUserName();
		}
		
		params.put("uid", uid);
		params.put("loginchannel", getLoginChannel(payChannel));
		params.put("paychannel", payChannel);
		params.put("platform", SdkMgr.getInst().getPlatform());
		params.put("sn", orderId);
		params.put("state", "" + order.getOrderStatus());
		params.put("roleid", gameUid);
		long timestamp = System.currentTimeMillis() / 1000L;
		params.put("timestamp", "" + timestamp);
		// For pay channels whose name contains the substring checked here, orderEtc is sent
		// Base64-encoded as receipt, with the order's signature.
		if(payChannel.contains("google_play")){
			params.put("receipt", Base64.encodeToString(order.getOrderEtc().getBytes(),Base64.DEFAULT)); //for google play
			params.put("sign", order.getSignature());
		}
		
		// Custom query fields merge the same way as in createOrder, from getJfQueryOrderlMap.
		Map<String, String> jfPaylMapMethod = getJfQueryOrderlMap(order);
		for (String key : sdkInstMap.keySet()) {
			Map<String, String> jfPaylMap = sdkInstMap.get(key).getJfQueryOrderlMap(order);
			if (jfPaylMapMethod != null) {
				if (jfPaylMap != null) {
					jfPaylMapMethod.putAll(jfPaylMap);
				}
			} else {
				jfPaylMapMethod = jfPaylMap;
			}
		}
		if (jfPaylMapMethod != null && !jfPaylMapMethod.isEmpty()) {
			for (String key : jfPaylMapMethod.keySet()) {
				String value = jfPaylMapMethod.get(key);
				params.put(key, value);
			}
		}

		// Server mode 1 records the order locally before querying, so ntVerifyOrder can settle it
		// later. It needs UNISDK_SERVER_KEY; without it nothing is sent.
		int serverMode = SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE",0);
		if(1 == serverMode){
			if( TextUtils.isEmpty(queryOrderKey)){
				UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_SERVER_KEY is empty");
				return;
			}
			params.put("sdkmode", "" + serverMode);
			String aesKey = Crypto.genAESKey(); 
			params.put("sdkkey", aesKey);
			
			// The order key is "roleid,sn"; role "r1" with sn "s9" gives "r1,s9".
			String key = gameUid + "," + orderId;
			SharedPreferences pref = getSharedPrefUniSDKServer();
			String ordersCreated = pref.getString("OrdersCreated_" + gameUid, "");
			Map<String,Object> map;
			map = new TreeMap<String, Object>();
			// An empty or unreadable created record starts a fresh map instead of failing.
			try {
				map = StrUtil.jsonToMapSet(new String(Base64.decode(ordersCreated, 0), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.put(key, "");
			JSONObject json2 = StrUtil.mapToJson(map);
			ordersCreated = json2.toString();
			UniSdkUtils.d("UniSDK Base", "orders_created=" + ordersCreated);
			String base64 = Base64.encodeToString(ordersCreated.getBytes(), 0);
			
			String ordersEncrypted = pref.getString("OrdersEncrypted_" + gameUid, "");
			Map<String,Object> map2 = new TreeMap<String, Object>();
			if(!TextUtils.isEmpty(ordersEncrypted))
				map2.put("encrypted", ordersEncrypted);
			// The new encrypted record nests the previous one under "encrypted" and adds this
			// order's key with its AES key, then RSA-encrypts the whole JSON.
			map2.put(key, aesKey);
			
			JSONObject json = StrUtil.mapToJson(map2);
			String orders_encrypted = json.toString();
			String rsa; 
			try {
				rsa = Crypto.rsaEncrypt(orders_encrypted, queryOrderKey);
			} catch (Exception e) {
				UniSdkUtils.e("UniSDK Base", "queryMpayResult rsaEncrypt error:" + e);
				e.printStackTrace();
				return;
			}
			
			// The per-order entry holds {roleid, sn, timestamp}, AES-encrypted with the same key
			// sent as sdkkey.
			TreeMap<String,Object> mapToB64 = new TreeMap<String, Object>();
			mapToB64.put("roleid", gameUid);
			mapToB64.put("sn", orderId);
			mapToB64.put("timestamp", timestamp);
			json2 = StrUtil.mapToJson(mapToB64);
			String orders = json2.toString();
			String orders_aes;
			try {
				orders_aes = Base64.encodeToString(Crypto.aesEncrypt(orders.getBytes("UTF-8"), aesKey), 0);
			} catch (Exception e) {
				e.printStackTrace();
				UniSdkUtils.e("UniSDK Base", "queryMpayResult, aesEncrypt error:" + e);
				return;
			}
			
			// All three records are written together only after both encryptions succeed; any
			// failure above returns without querying.
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("OrdersCreated_" + gameUid, base64);
			editor.putString("OrdersEncrypted_" + gameUid, rsa);
			editor.putString(key, orders_aes);
			editor.commit();
		}

		// 日志中不输出会话密钥
		TreeMap<String, Object> logParams = new TreeMap<String, Object>(params);
		logParams.remove("sdkkey");
		UniSdkUtils.d("UniSDK Base", String.format("/queryorder url=%s, bodyPairs=%s", queryOrderUrl, logParams));
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = queryOrderUrl;
		item.bSync = true;
		// Up to 50 retries, with checkResend run first.
		item.leftRetry = 50;
		item.setBody(params);
		item.keyRSA = queryOrderKey;
		item.transParam = "UNISDK_QUERYORDER_URL";
		// Returns false only after a 200 has been handled. An empty reply, any other code, or a
		// parse error returns true.
		item.callback = new HTTPCallback() {
			@Override
			public boolean processResult(String result, String transParam) {
				UniSdkUtils.i("UniSDK Base",  String.format("processResult result=%s, transParam=%s", result, transParam));
				
				if (TextUtils.isEmpty(result)) {
					return true;
				}

				try {
					JSONObject json = new JSONObject(result);
					int code = json.optInt("code");
					if (200 == code) {
						UniSdkUtils.i("UniSDK Base",  "/queryorder success");
						// In server mode 1, ntVerifyOrder on SdkMgr's instance runs before the
						// consume.
						int serverMode = SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE",0);
						if(1 == serverMode){ // 服务器到服务器模式才验证订单
							SdkMgr.getInst().ntVerifyOrder();
						}
						ntConsume(order);
						return false;
					} else {
						UniSdkUtils.e("UniSDK Base",  "/queryorder failed\uff0ccode=" + code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		};
		HTTPQueue.getInstance("PAY").checkResend();
		HTTPQueue.getInstance("PAY").addItem(item);
	}
	
	@Override
	public String getPropStr(String key, String defaultValue) {
		// Missing and empty both give the default, so a stored "" cannot be told apart from unset
		// here.
		String propStr = getPropStr(key);
		if(TextUtils.isEmpty(propStr))
			return defaultValue;
		return propStr;
	}
	
	// 日志系统相关取值
	private String getSdcLogValue(final String confKey)
	{
		// Values computed for SDC_LOG_* keys. An unknown SDC_LOG_ key gives "" rather than null.
		// SDC_LOG_APP_ISP returns the IMSI.
		if ("SDC_LOG_DEVICE_WIDTH".equals(confKey)) {
			return Integer.toString(UniSdkUtils.getDisplayPixels(myCtx)[0]);
		} else if ("SDC_LOG_DEVICE_HEIGHT".equals(confKey)) {
			return Integer.toString(UniSdkUtils.getDisplayPixels(myCtx)[1]);
		} else if ("SDC_LOG_OS_NAME".equals(confKey)) {
			return "android";
		} else if ("SDC_LOG_OS_VER".equals(confKey)) {
			return UniSdkUtils.getMobileVersion();
		} else if ("SDC_LOG_MAC_ADDR".equals(confKey)) {
			return UniSdkUtils.getMacAddress(myCtx);
		} else if ("SDC_LOG_DEVICE_MODEL".equals(confKey)) {
			return UniSdkUtils.getMobileModel2();
		} else if ("SDC_LOG_UDID".equals(confKey)) {
			return getUdid();
		} else if ("SDC_LOG_APP_CHANNEL".equals(confKey)) {
			return getAppChannel();
		} else if ("SDC_LOG_APP_NETWORK".equals(confKey)) {
			return NetConnectivity.getNetworkType(myCtx);
		} else if ("SDC_LOG_APP_ISP".equals(confKey)) {
			return UniSdkUtils.getMobileIMSI(myCtx);
		} else if ("SDC_LOG_APP_VER".equals(confKey)) {
			return UniSdkUtils.getAppVersionName(myCtx);
		} else {
			return "";
		}
	}

    /**
     * Runs the order gates on the UI thread in a fixed order: call interception, pay disabled,
     * OrderInterceptor, then AI detection or continueOrderSetting.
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
                // Pay disabled by payChannelManager fails the order with status 168 through
                // checkOrderDone.
                if (payChannelManager != null && payChannelManager.payDisabled()) {
                    UniSdkUtils.e(TAG, "get_ff_channel error");
                    orderInfo.setOrderStatus(168);
                    checkOrderDone(orderInfo);
                    return;
                }
                // cachedOrderInfoOnly also reaches continueOrderSetting as allowQueryProduct.
                if (OrderInterceptor.intercept(myCtx, orderInfo, cachedOrderInfoOnly)) return;
                // With REQUIRE_AI_DETECT on, AiDetectHelper takes the order and
                // continueOrderSetting is not called here.
                if(hasFeature("REQUIRE_AI_DETECT")) {
                    AiDetectHelper.startDetect(orderInfo, cachedOrderInfoOnly);
                }else{
                    continueOrderSetting(orderInfo, cachedOrderInfoOnly);
                }
            }
        });
    }

    // No call interception is configured in this layer: every call goes on.
    private boolean isCallIntercepted(String methodName) {
        return false;
    }

    /**
     * Hands the order to the channel SDK on the UI thread.
     */
    void processOrder(final OrderInfo orderInfo) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Duplicate ids are rejected with a reason and no status change. propMap keeps
                // every id checked until resetFields, and the id is recorded before the empty and
                // length checks, so an empty id also makes later empty ids count as repeats.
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
                // Channel choice: the order's current channel, else its product channel with the
                // paytype swap. The ally override comes next, and the login channel is the last
                // resort.
                String orderChannel = orderInfo.getCurOrderChannel();
                if (TextUtils.isEmpty(orderChannel)) {
                    orderChannel = orderInfo.getOrderChannel();
                    if (needCmccPayType() && (orderChannel.equals("g_10086")
                            || orderChannel.equals("mm_10086"))) {
                        orderChannel = SdkBase.this.cmccPaytype;
                    }
                }
                if (SdkBase.this.payChannelManager != null && SdkBase.this.payChannelManager.allyPayEnabled()) {
                    orderChannel = ALY_CHANNEL;
                    orderInfo.setOrderChannel(ALY_CHANNEL);
                }
                if (TextUtils.isEmpty(orderChannel)) {
                    orderChannel = SdkBase.this.getChannel();
                    UniSdkUtils.w(TAG, "payChannel is null, use login channel: " + orderChannel);
                }

                // Web payments temporarily swap the role properties on SdkMgr's instance for the
                // qrCodeParams values while checkOrder runs. A blank hostname becomes "nil".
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
                // Start of the pay timer that getDetectData uses for ids 9 and 39.
                SdkBase.this.payStartTime = System.currentTimeMillis();
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("step", "checkOrder_call");
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                SdkBase.this.saveClientLog(orderInfo, extraJson.toString());
                // A channel with no registered child also falls back to this instance's
                // checkOrder.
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


                // All nine properties are written back after checkOrder returns, for non-web
                // orders too. A property that was unset is removed again, because setPropStr
                // treats null as removal.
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
     * Runs once per instance. The ready flag is set first, so the replayed extendFuncCall calls
     * deliver instead of queueing again. Calls are replayed in arrival order and the queue is then
     * cleared.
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
     * Recursive init chain. An index below loginSdkInstMap.size() picks the login child at that
     * position in key-array order, and higher indexes pick pay children. Example: one login child
     * and two pay children initialise at indexes 0, 1 and 2, and index 3 initialises this
     * instance.
     */
    private void initSdkAt(final int index, final OnFinishInitListener listener) {
        if (index >= sdkInstMap.size() + loginSdkInstMap.size()) {
            // final stage
            int mode = getPropInt("DEBUG_MODE", 0);
            // The debug mode for this instance comes from its own DEBUG_MODE property.
            if (1 == mode) {
                setDebugMode(true);
            } else {
                setDebugMode(false);
            }
            // SPLASH_SECOND is read from SdkMgr's instance; 1 shows a second splash after a
            // successful init.
            int splashMode = SdkMgr.getInst().getPropInt("SPLASH_SECOND", 0);
            UniSdkUtils.d(TAG, "ConstProp.SPLASH_SECOND:" + splashMode);

                if (1 == splashMode) { // 二次开屏
                    init(new OnFinishInitListener() {
                        @Override
                        public void finishInit(int result) {
                            initEndTime = System.currentTimeMillis();
                            UniSdkUtils.d(TAG, " ntInit code: " + result);
                            // Results 0 and 2 count as success, detect id 37; anything else goes
                            // as id 7. In both cases hasInit is set and the game is notified.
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
            // Everything from here runs right after init() returns, without waiting for
            // finishInit.
            initedChannels.add(getChannel());
            checkGameConfig();
            if (myCtx != null) {
                SharedPreferences sharedPref = getSharedPref();
                // The flag is cleared even when saveLogToJFOnOpen returns early.
                if (sharedPref.getBoolean("UniSDK_FirstOpen", true)) {
                    saveLogToJFOnOpen();
                    sharedPref.edit().putBoolean("UniSDK_FirstOpen", false).commit();
                }
            }

            PostInitHelper.afterInit(this);
        } else {
            // The key arrays are rebuilt at each step from the current maps.
            final SdkBase sdk;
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
            // Each child's finishInit starts the next index, whatever its result, so a child that
            // never calls back stalls the chain.
            sdk.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int result) {
                    UniSdkUtils.d(TAG, " ntInit code: " + result);
                    initSdkAt(index + 1, listener);
                }
            });
            initedChannels.add(sdk.getChannel());
        }
    }

    /**
     * Replays a deep link saved at launch as an extend event to the game.
     */
    private void handleLaunchDeepLink() {
        String deeplinkCallbackFromLaunch = getPropStr("DEEP_LINK_FROM_LAUNCH");
        UniSdkUtils.i(TAG, "deeplinkCallbackFromLaunch: " + deeplinkCallbackFromLaunch);
        if (!TextUtils.isEmpty(deeplinkCallbackFromLaunch)) {
            extendFuncCall(deeplinkCallbackFromLaunch);
        }
    }

    /**
     * Order: the game's listener, then the sdkInitFinish event, then the launch deep link.
     */
    private void notifyInitFinished(OnFinishInitListener listener, int result) {
        listener.finishInit(result);
        onInitResult(result);
        handleLaunchDeepLink();
    }

    /**
     * Fills device, app and SDK fields into the caller's JSON in place and returns it as text.
     * project, source and type are only logged.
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
            // os_name, transid, imei, is_root and is_emulator always overwrite; the other fields
            // are added only when absent.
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

            // Any error returns "", which makes both senders stop.
            jsonToSend = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonToSend;
    }


    /**
     * Post-login work: detect id 38 with code 0, the device record, a GAS3 product query, and the
     * ally pay manager when its child exists. Reached from ntGameLoginSuccess or an
     * aiDetect4GameLoginSuc extend call.
     */
    private void setupAfterLogin() {
        uploadDetectData(getDetectData(38, 0, ""));
        postDeviceInfo();
        if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") || SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB")) {
            new JfGas(SdkBase.this).queryProduct(null);
        }
        if (sdkInstMap.get(ALY_CHANNEL) != null && payChannelManager == null) {
            payChannelManager = new PayChannelManager(SdkBase.this);
            payChannelManager.initAsync();
        }
        // Every pay child, then this instance, gets gameLoginSuccess, queryInventory and
        // anonymousLogin.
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

    /**
     * Messenger path: the record goes through ntExtendFunc on this instance as a MessengerPostData
     * call, on the UI thread, with cached set to 1.
     */
    private void sendDrpfLog(JSONObject jObj, String project, String source, String type) {
        String headers = jObj.optString("drpf_headers");
        UniSdkUtils.d(TAG, "drpf_headers=" + headers);
        String jsonToSend = buildLogJson(jObj, project, source, type);
        UniSdkUtils.d(TAG, "jsonToSend=" + jsonToSend);
        if (TextUtils.isEmpty(jsonToSend)) {
            return;
        }

        // Without UNISDK_DRPF_URL, the EB feature picks between two per-project default hosts.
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
            paramJson.put("cached", 1);
            ntExtendFunc(paramJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps alias keys to their stored names, applying only the first rule that matches. A MODE_
     * prefix becomes FEATURE_ ("MODE_HAS_X" gives "FEATURE_HAS_X") and NT_ is dropped ("NT_FOO"
     * gives "FOO"). null is returned unchanged.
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

    /**
     * Returns true when the call was handled here, which stops the broadcast. ExtendFunc's inner
     * handlers go first; an empty methodId is never handled.
     */
    private boolean dispatchExtendFunc(String methodId, JSONObject params) {
        boolean result = ExtendFunc.extendFuncForInner(this, myCtx, methodId, params);
        if (!result) {
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.w("UniSDK Base", "methodId invalid.");
                return result;
            }
            // A pharos-prefixed call with no "pharos" child is marked handled and dropped.
            // fromAiDetect is handled, and with src aiDetect4GameLoginSuc it also runs
            // setupAfterLogin.
            if (sdkInstMap.containsKey("pharos") || !methodId.startsWith("pharos")) {
                if ("fromAiDetect".equalsIgnoreCase(methodId)) {
                    UniSdkUtils.i("UniSDK Base", params + "");
                    String source = params.optString("src");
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
     * Direct path, on a new thread. drpfMode is the project name used in the default URL.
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
                // Headers come from the record's drpf_headers JSON text. That field stays in the
                // posted body as well.
                if (!TextUtils.isEmpty(drpfHeaders)) {
                    try {
                        queueItem.setHeaders(StrUtil.jsonToStrMap(new JSONObject(drpfHeaders)));
                    } catch (JSONException e) {
                        UniSdkUtils.w("UniSDK Base", "drpf_headers json parse error");
                        e.printStackTrace();
                    }
                }
                queueItem.transParam = "DRPF";
                HTTPQueue.getInstance("UniSDK").checkResend();
                HTTPQueue.getInstance("UniSDK").addItem(queueItem);
            }
        });
        sendThread.start();
    }

    private boolean dispatchExtendFuncWithArgs(String methodId, JSONObject params, Object... objs) {
        boolean result = ExtendFunc.extendFuncForInner(this, myCtx, methodId, params, objs);
        return result;
    }

    /**
     * Delivers an unhandled extend call once to each SDK. Instances registered for the event go
     * first; the login children, pay children and this instance follow, skipping any instance
     * already called.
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
     * The same delivery order as broadcastExtendFunc, with the extra objects passed along.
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

    /**
     * Empty hook; subclasses that support QR codes override it.
     */
    public void createQRCode(final String qr_content, final int QRWidth, final int QRHeight, final String randName) {

    }

    public void createQRCode(final String qr_content, final int QRWidth, final int QRHeight, final String randMode, final String compressMode) {

    }

    // 检查占位gameid\log_key
    private void checkGameConfig() {
        // Runs just after this instance's init starts. An empty JF_GAMEID, or otherwise an empty
        // JF_LOG_KEY, shows one alert.
        if (myCtx == null) {
            return;
        }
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
        // Any Throwable, a missing class included, only logs a warning, so startup goes on.
        try {
            String aClassName = new StringBuilder().append("com.elravo.sdk.base.").append("C").append("hec").append("ker").toString();
            Class<?> validator = Class.forName(aClassName);
            Method initMethod = validator.getDeclaredMethod(new StringBuilder().append("get").append("R").append("ando").append("m").toString(), Object.class, int.class);
            int changedValue = (int) initMethod.invoke(null, application, 0);
            int unchangedValue = (int) initMethod.invoke(null, application, 1);
            if (changedValue == unchangedValue && changedValue != 0)
                UniSdkUtils.e("UniSDK Base", "a terrible step error occur!!!");
        } catch (Throwable err) {
            UniSdkUtils.w("UniSDK Base", "tryValidate: " + err.getMessage());
        }
    }

    /**
     * For a guest, sends the guestNotAllow event with the action name and returns true; callers
     * then return before posting anything.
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

    /**
     * Must call listener.finishInit for the chain to go on; initSdkAt waits on each child's
     * callback.
     */
    public abstract void init(OnFinishInitListener listener);

    /**
     * Called on the UI thread by ntLogin; report the result through loginDone.
     */
    public abstract void login();

    /**
     * Called on the UI thread by processOrder; report the outcome through checkOrderDone.
     */
    public abstract void checkOrder(OrderInfo info);

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract void logout();

    /**
     * Called on the UI thread by ntOpenManager when this instance has FEATURE_HAS_MANAGER.
     */
    public abstract void openManager();

    /**
     * Called on the UI thread after every pay child has uploaded.
     */
    public abstract void upLoadUserInfo();

    // 逻辑可以在子类中覆盖

    public String getSDKVersion() {
        // Empty by default. putSdkAndAppInfo stores no per-channel version while it stays empty,
        // and it is first called from the constructor.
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

    @Override
    public boolean isBinded(String platId) {
        return true;
    }

    /**
     * Empty hook that ntVerifyMobile calls on every child and on this instance.
     */
    public void verifyMobile(int type) {
        return;
    }

    // 统一返回null
    private String getUnsetValue() {
        return null;
    }
    /**
     * Handles the /consumeorder reply for ntVerifyOrder; every path returns false.
     */
    private class VerifyOrderCallback implements HTTPCallback {
        public VerifyOrderCallback() {
        }

        @Override
        public boolean processResult(String result, String transParam) {
            UniSdkUtils.d("UniSDK Base", "VerifyOrderCallback result=" + result + ", transParam=" + transParam);
            // An empty reply changes nothing.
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

                // On 200 the reply must match the current USERINFO_UID, echo the request id and
                // carry a valid signature; any mismatch stops with nothing changed.
                if (200 == code) {
                    String roleid = (String) response.get("roleid");
                    String myRoleid = SdkMgr.getInst().getPropStr("USERINFO_UID");
                    if (!roleid.equals(myRoleid)) {
                        UniSdkUtils.e("UniSDK Base", String.format("roleid mismatch %s<>%s", roleid, myRoleid));
                        return false;
                    }
                    String privateParam = (String) response.get("privateparam");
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

                    // The signed text lists its fields in this fixed order, using the raw Base64
                    // values.
                    String content = new StringBuilder().append("code=").append(code)
                            .append("&roleid=").append(roleid)
                            .append("&success=").append(success)
                            .append("&expired=").append(expired)
                            .append("&invalid=").append(invalid)
                            .append("&encryptedold=").append(encryptedOld)
                            .append("&encryptednew=").append(encryptedNew)
                            .append("&privateparam=").append(privateParam).toString();
                    String serverKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
                    if (!Crypto.rsaVerify(content.getBytes("UTF-8"), sign, serverKey)) {
                        UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaVerify failed");
                        return false;
                    }

                    // success, expired and invalid are Base64 JSON maps keyed by order key. Each
                    // success value holds bid (the product) and sn.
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
                        // Each success order is shipped through orderConsumeDone with a new
                        // OrderInfo built from its bid and the server's sn. orderListener is
                        // called without a null check.
                        String key = entry.getKey();
                        Map<String, Object> value = (TreeMap<String, Object>) entry.getValue();
                        idsToShip.add(key);
                        String bizno = (String) value.get("bid");
                        String orderId = (String) value.get("sn");
                        UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order to ship, id:%s, info:%s", key, value));
                        OrderInfo order = new OrderInfo(bizno);
                        //订单号使用协议的sn
                        order.setOrderId(orderId);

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
                    // Expired and invalid orders are only logged; all three groups go into
                    // idsToShip, the keys removed below.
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

                    // If the stored record still equals encryptedold, it is replaced by
                    // encryptednew as sent. Otherwise a new record is built locally from the
                    // current stored value plus every finished key with an empty value.
                    String oldEncrypted = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + roleid, "");
                    if (oldEncrypted.equals(encryptedOld)) {
                        UniSdkUtils.i("UniSDK Base", "no order created when calling /consumeorder");
                        // 写回encryptedNew
                        getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_" + roleid, encryptedNew).commit();
                    } else {
                        UniSdkUtils.w("UniSDK Base", "order created when calling /consumeorder");
                        // 计算newEncrypted
                        Map<String, Object> updatedOrders = new TreeMap<>();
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

                    // Finished keys are dropped from the created record and their per-order
                    // entries deleted. The record is rewritten even when it ends up empty.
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
                    for (String id : idsToShip) {
                        createdOrders.remove(id);
                        editor.remove(id);
                    }

                    editor.commit();

                    String strCreated = StrUtil.mapToJson(createdOrders).toString();
                    String newCreated = Base64.encodeToString(strCreated.getBytes(), Base64.DEFAULT);
                    getSharedPrefUniSDKServer().edit().putString("OrdersCreated_" + roleid, newCreated).commit();
                } else if (430 == code) {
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

            // Exceptions, including a non-integer code or a wrong value type, are logged and end
            // here.
            return false;
        }
    }
    public void callbackSuccess(String tag) {

    }

    public void callbackFail(String tag) {

    }

    /**
     * null by default, which queryMpayResult treats as no extra fields.
     */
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

    /**
     * Empty hook called on the caller's thread by ntConnectToChannel.
     */
    protected void connectToChannel() {

    }

    public void disConnectFromChannel() {

    }

    protected void sendProfile(String avatar, boolean isMale) {

    }

    /**
     * false by default; ntHasChannelConnected returns this instance's answer only.
     */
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

    /**
     * Called by setupAfterLogin on each pay child and then on this instance.
     */
    protected void gameLoginSuccess() {

    }

    /**
     * Called by ntConsume only on the instance that owns the order's channel.
     */
    protected void consume(OrderInfo orderInfo) {

    }
    /**
     * Called by setupAfterLogin after gameLoginSuccess.
     */
    protected void queryInventory() {

    }

    /**
     * Called by ntQueryInventory on each pay child and on this instance.
     */
    protected void queryInventory4PromoCodes() {

    }

    //扩展函数
    public void extendFunc(String params) {

    }

    /**
     * Receives broadcast calls that carry extra objects; the first argument is the raw JSON text.
     */
    public void extendFunc(String methodId, Object... objs) {

    }

    protected void collectEvent(String eventName) {

    }

    protected void trackCustomEvent(String eventName, String params) {

    }

    protected void flushCustomEvents() {

    }

    /**
     * Sees the parsed channel JSON after every standard key has been loaded.
     */
    protected void doSepcialConfigVal(JSONObject jsonObject) {

    }

    public void moreGame() {

    }

    //分享前检查参数
    public boolean checkArgs(ShareInfo args) {
        // true by default, so ntCheckArgs depends only on overrides.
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

    /**
     * ntOpenExitView ignores the returned value.
     */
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

    /**
     * false by default; ntHasPlatform asks the pay children first.
     */
    public boolean hasPlatform(String id) {
        return false;
    }

    @Override
    public String getPlatform() {
        // Platform tag used in auth payloads, logs and orders unless overridden.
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

    /**
     * "" by default, meaning no special routing in ntShare.
     */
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

    /**
     * Lifecycle hooks called by the matching handleOn* methods when gating allows; the base
     * versions do nothing.
     */
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void sdkOnBackPressed() {

    }

    public void sdkOnConfigurationChanged(Configuration newConfig) {

    }

    public void sdkOnCreate(Bundle savedInstanceState) {

    }

    /**
     * handleOnKeyDown returns this value to the host, for this instance only.
     */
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
