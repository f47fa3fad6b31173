package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.function.AasVersionHelper;
import com.elravo.sdk.base.utils.Crypto;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.StrUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the SDK layer. Listener setters fan out to every child instance in sdkInstMap and
 * loginSdkInstMap, and finish callbacks pick a thread from a per-listener property. The value 2
 * means the GL thread. Any other value, default 1, means the UI thread or the calling thread. As a
 * SurfaceHolder.Callback it tracks when the GL surface can take queued work.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    private static final String TAG = "UniSDK Base";
    private static int requestIdSeq = 0;
    protected Context myCtx = null;
    private OnStartupListener startupListener = null;
    private OnLoginDoneListener loginDoneListener = null;
    private OnOrderCheckListener orderCheckListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnReceiveMsgListener receiveMsgListener = null;
    private QueryFriendListener queryFriendListener = null;
    private QueryRankListener queryRankListener = null;
    private OnQuestListener questListener = null;
    private OnShareListener shareListener = null;
    private OnPushListener pushListener = null;
    private OnQuerySkuDetailsListener querySkuDetailsListener = null;
    private OnShowViewListener showViewListener = null;
    private OnVerifyListener verifyListener = null;
    private OnQRCodeListener qrCodeListener = null;
    private GLSurfaceView glSurfaceView = null;
    /**
     * Holds GL-thread work that arrives before the surface is usable; surfaceChanged hands it
     * over.
     */
    private BlockingQueue<Runnable> glEventQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * True only between surfaceCreated and surfaceDestroyed.
     */
    private boolean glThreadEnabled = false;
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    private Map<String, String> authExtraParams = new HashMap<String, String>();
    private long anonymousLoginTime;
    /**
     * A Hashtable rejects null keys and values, which is why setPropStr removes the key when given
     * a null value.
     */
    private Hashtable<String, String> propTable = new Hashtable<String, String>();

    @Override
    public void setPropStr(String key, String val) {
        // The key is converted first, so every check below compares the converted key.
        key = convertPropKey(key);
        UniSdkUtils.d("UniSDK Base", "key:" + key + ",val:" + val);

        // A null value removes the key and skips the UIN and login-JSON side effects.
        if (val == null)
            propTable.remove(key);
        else if ("FULL_UIN".equals(key)) {
            // The value must contain '@'. The UIN is everything before the last '@', e.g. "a@b@c"
            // gives "a@b". The recursive call runs the UIN branch, so GAS3_UID is updated too.
            setPropStr("UIN", val.substring(0, val.lastIndexOf("@")));
            propTable.put(key, val);
        } else {
            propTable.put(key, val);

            // An empty UIN is stored but leaves GAS3_UID at its previous value.
            if (!"".equals(val) && "UIN".equals(key)) {
                propTable.put("GAS3_UID", val);
            }

            if("UNISDK_LOGIN_JSON".equals(key)){
                AasVersionHelper.storeAasVersion(val);
            }
        }

        // This runs after the store, and also on removal. A null or empty value is logged as
        // "empty".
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
        // Children get the listener and thread mode before this instance records its own.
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
        qrCodeListener = l;
        this.setPropInt("QRCODE_CALLER_THREAD", which);
    }

    @Override
    public void setQueryFriendListener(QueryFriendListener l, int which) {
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
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setReceiveMsgListener(l, which);
        }
        receiveMsgListener = l;
        this.setPropInt("CONTINUE_CALLER_THREAD", which);
    }

    @Override
    public void setShareListener(OnShareListener l, int which) {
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
        // Mode 2 queues the callback on the GL thread. Otherwise it is posted to the UI thread,
        // which requires myCtx to be an Activity.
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
        for (String k : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(k).setWebLoginByCodeScannerListener(l, which);
        }
        loginDoneListener = l;
        this.setPropInt("WEB_LOGIN_CALLER_THREAD", which);
    }

    public void setWebOrderByCodeScannerListener(OnOrderCheckListener l, int which) {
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
        // The listener goes to the WebViewProxy singleton rather than to child instances. Only the
        // thread mode is kept here.
        WebViewProxy.getInstance().setWebViewListener(l);
        this.setPropInt("WEBVIEW_CALLER_THREAD", which);
    }

    /**
     * call shareFinished() to tell platform 'share finished'
     */
    public void shareFinished(final boolean isShareSuccess) {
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
        if (showViewListener == null) {
            UniSdkUtils.e(TAG, "showViewListener not set");
            return;
        }

        if (this.getPropInt("SHOW_VIEW_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                public void run() {
                    UniSdkUtils.i(TAG, "showViewFinished, current thread="
                            + Thread.currentThread().getId());
                    // The event must match exactly, parentheses included, e.g. "onClosed()". Any
                    // other string invokes nothing.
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
        if (startupListener == null) {
            UniSdkUtils.e(TAG, "startupListener not set");
            return;
        }
        // Outside mode 2 the listener runs synchronously on the calling thread, not on the UI
        // thread.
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
        // Queued work is flushed here rather than in surfaceCreated. Tasks are handed over in
        // queue order, then the queue is emptied so none is queued twice. While the surface is
        // destroyed, tasks stay queued until the next change.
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
        glThreadEnabled = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        glThreadEnabled = false;
    }

    /**
     * call updateAchievementFinished() to notify 'update achievement finished'
     */
    public void updateAchievementFinished(final boolean isUpdateAchievementSuccess) {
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
        // Only the exact value 1 enables it. An unset property reads as 0.
        return 1 == this.getPropInt("ENABLE_CLIENT_CHECK_REALNAME", 0);
    }

    /**
     * Both outcomes receive the same flag and msg; result only selects onSuccess or onFailure.
     */
    public void verifyDone(final boolean result, final int flag, final String msg) {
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
        webLoginByCodeScannerDone(0);
    }

    protected void webLoginByCodeScannerDone(final int code) {
        // The time is recorded before the listener check, so it is set even when no listener is
        // registered.
        anonymousLoginTime = System.currentTimeMillis();
        if (loginDoneListener == null) {
            UniSdkUtils.e(TAG, "OnWebLoginDoneListener not set");
            return;
        }
        // Only code 0 marks the web login status, and this happens before dispatch so the listener
        // already sees it.
        if (code == 0) {
            SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "1");
        }
        // Outside mode 2 the listener is called on the current thread.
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
        String gas3url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String postUrl = "";
        if (!TextUtils.isEmpty(gas3url)) {
            StringBuilder postUrlBuilder = new StringBuilder(gas3url);
            // Joins without a doubled slash: "base/" and "base" both give "base/get_sdkuid".
            if (gas3url.endsWith("/")) {
                postUrlBuilder.append("get_sdkuid");
            } else {
                postUrlBuilder.append("/get_sdkuid");
            }
            postUrl = postUrlBuilder.toString();
        }
        // Without a GAS3 base URL no request is made and no callback fires.
        if (TextUtils.isEmpty(postUrl)) {
            UniSdkUtils.e(TAG, "get_sdkuid url empty");
            return;
        }

        String unisdkLoginJson = this.getJFSauthJson();
        // The JSON is stored and then read back, so the body below is the value as held under the
        // converted key.
        this.setPropStr("SAUTH_JSON", unisdkLoginJson);

        HTTPQueue.QueueItem sdkUidQueueItem = HTTPQueue.NewQueueItem();
        sdkUidQueueItem.method = "POST";
        sdkUidQueueItem.url = postUrl;
        sdkUidQueueItem.bSync = Boolean.TRUE; // sync mode
        sdkUidQueueItem.leftRetry = 0; // no retry
        unisdkLoginJson = getPropStr("SAUTH_JSON");
        sdkUidQueueItem.setBody(unisdkLoginJson);
        sdkUidQueueItem.transParam = "UNISDK_JF_GET_SDKUID";
        sdkUidQueueItem.callback = new ChannelUidCallback(this, which);
        String JF_LOG_KEY = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(JF_LOG_KEY)) {
            final Map<String, String> headers = new HashMap<String, String>();
            try {
                // The signature covers the method, the URL and this exact body. Changing any of
                // them after this point would make the header not match.
                headers.put(
                        "X-Client-Sign",
                        Crypto.hmacSHA256Signature(
                                JF_LOG_KEY,
                                Crypto.getSignSrc(sdkUidQueueItem.method,
                                        postUrl, unisdkLoginJson)));
            } catch (Exception e) {
                // If signing fails, an empty header map is still set and the request is still
                // queued.
                UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
            }
            sdkUidQueueItem.setHeaders(headers);
        } else {
            UniSdkUtils.e(TAG, "JF_CLIENT_KEY empty");
        }
        // Queued on the "PAY" queue. In sync mode with no retry, one attempt decides the callback.
        HTTPQueue.getInstance("PAY").addItem(sdkUidQueueItem);
    }

    private void notifyInitFinished(int ret) {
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
        String sGameid = SdkMgr.getInst().getPropStr("JF_GAMEID");
        // A missing game id only shows a dialog. The string is still built, and String.format
        // writes a null id as "null".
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
            // Keys are appended raw and values encoded. HashMap order is unspecified, so the order
            // of these pairs can vary.
            for (String key : authExtraParams.keySet()) {
                sb.append("&").append(key).append("=");
                sb.append(URLEncoder.encode(authExtraParams.get(key), "UTF-8"));
            }
            if (this.hasGuestLogined()) {
                sb.append("&is_unisdk_guest=1");
            }
            sb.append("&client_login_sn=");
            // Appended unencoded. A null value becomes "null".
            sb.append(SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN"));
            String pri_sac = getPropStr("PRI_SAC");
            String pri_sp = getPropStr("PRI_SP");
            // Both source keys are always sent; an empty or missing value gives an empty
            // parameter.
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

    private static String generateRequestId() {
        // The counter cycles 1..999, then 0, and is padded to three digits. For example, 7 gives
        // "<millis>_007", and the call after 999 gives "<millis>_000".
        requestIdSeq = requestIdSeq + 1;
        if (requestIdSeq >= 1000)
            requestIdSeq = 0;
        return System.currentTimeMillis() + "_" + String.format("%03d", requestIdSeq);
    }
}
