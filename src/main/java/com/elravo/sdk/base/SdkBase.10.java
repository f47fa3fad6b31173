package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.function.ActivationInfoBuilder;
import com.elravo.sdk.base.function.UniSauthLauncher;
import com.elravo.sdk.base.utils.Crypto;
import com.elravo.sdk.base.utils.HTTPQueue;
import com.elravo.sdk.base.utils.LoadingDialog;
import com.elravo.sdk.base.utils.NetUtil;
import com.elravo.sdk.base.utils.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base for each channel SDK. sdkInstMap and loginSdkInstMap hold the other instances that QR code,
 * scanner, extend-func and device-id calls fan out to.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

    private static final String TAG = "UniSDK Base";
    protected Context myCtx = null;

    private OnLoginDoneListener loginListener = null;
    private OnOrderCheckListener orderCheckListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnControllerListener controllerListener = null;
    private OnShowViewListener showViewListener = null;
    private OnConnectListener connectListener = null;
    private OnVerifyListener verifyListener = null;
    private OnCodeScannerListener codeScannerListener = null;
    private OnQRCodeListener qrCodeListener = null;

    protected Map<String, SdkBase> sdkInstMap = new HashMap<>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();

    private Hashtable<String, String> propTable = new Hashtable<>();

    private void loadNtUniSdkConfig() {

        AssetManager am = myCtx.getAssets();
        String nios = "ntunisdk_config";
        InputStream inputStream = null;
        try {
            // ntunisdk_config takes precedence. ntunisdk.cfg is tried only when that open fails.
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
                // An empty config file is treated as absent.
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
        // Full-width colons and curly quotes are only logged. Parsing still goes ahead and may
        // fail below.
        if (valueStr.contains("\uff1a") || valueStr.contains("\u201c") || valueStr.contains("\u201d")) {
            UniSdkUtils.e(TAG, nios + "包含中文特殊字符");
        }

        JSONTokener jsonParser = new JSONTokener(valueStr);
        try {
            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
            // Only these three keys are taken from the config file.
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
        propTable.put("unisdk_sdk_version_common", SdkMgr.getBaseVersion());
        if (!TextUtils.isEmpty(getSDKVersion())) {
            try {
                // The channel-specific version is also copied to the SdkMgr instance. Any failure
                // here is ignored.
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

    private void requestAimInfo() {

        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // local timezone info
                JSONObject aimJson = new JSONObject();
                try {
                    TimeZone dTimeZone = TimeZone.getDefault();
                    // Strips the prefix and colon from the short name, e.g. "GMT+08:00" becomes
                    // "+0800". Abbreviations such as "CET" pass through unchanged.
                    aimJson.put("tz", dTimeZone.getDisplayName(false, TimeZone.SHORT).replace("GMT",
                            "").replace("UTC", "").replace(":", ""));
                    aimJson.put("tzid", dTimeZone.getID());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "get timeZone exception:" + e.getMessage());
                }
                // Published once with timezone only, so JF_AIM_INFO exists even if the network
                // request below fails. It is overwritten after a successful response.
                setPropStr("JF_AIM_INFO", aimJson.toString());

                String url = SdkMgr.getInst()
                        .getPropStr("SDK_WHO_REQ_URL");
                if (TextUtils.isEmpty(url)) {
                    final String ufoHost = "aim.region-a.example";
                    final String nieHost = "aim.region-b.example";

                    // EB equal to 1 picks the region-b host, and anything else picks region-a. A
                    // non-empty SDK_WHO_REQ_URL overrides both.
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
                            // The "ip" key, matched in any case, is stored as "aim" and also as
                            // LOCAL_IP for requestClientSauth. All other keys are copied as they
                            // are.
                            if ("ip".equalsIgnoreCase(key)) {
                                aimJson.put("aim", wTmpJson.opt(key));
                                setPropStr("LOCAL_IP", wTmpJson.optString(key));
                            } else {
                                aimJson.put(key, wTmpJson.opt(key));
                            }
                        }
                        setPropStr("JF_AIM_INFO", aimJson.toString());

                        // The activation report is sent only after aim info has arrived, and only
                        // under the new procedure.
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

    private void logLoginSuccess() {
        String loginJson = getPropStr("UNISDK_LOGIN_JSON");
        // The stored login JSON is handed back to sauth before the success step is logged.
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

    private void fillDeviceId() {
        String deviceId = UniSdkUtils.getDeviceIdentifier(myCtx, this);
        // An empty identifier becomes "unknown".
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

        if (!jsonObject.has(key)) {
            return;
        }

        String tmpValue = null;
        try {
            tmpValue = jsonObject.getString(key);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "no tag:" + key);
        }

        // A value already present in the properties is never overwritten by the config file.
        if (tmpValue != null && getPropStr(key) == null) {
            UniSdkUtils.d(TAG, "doConfigVal: " + key + "--->" + tmpValue);
            if (isValidate) {
                tmpValue = StrUtil.validate(tmpValue);
            }
            // APP_CHANNEL is written straight into propTable and bypasses setPropStr.
            if ("APP_CHANNEL".equalsIgnoreCase(key)) {
                propTable.put("APP_CHANNEL", tmpValue);
            } else {
                setPropStr(key, tmpValue);
            }
        }
    }

    private long loginStartTime;

    private void doLogin(int loginCode) {

        loginStartTime = System.currentTimeMillis();

        // report the login result to the detect service
        if (loginCode != 0) {
            // Code 13 is a success code but is still reported, under event 38. Every other
            // non-zero code is reported under event 8.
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

        // Codes 0, 13 and 130 all count as a successful login. Only these continue to sauth; any
        // other code goes straight to notifyLoginDone.
        boolean isLoginSuccess = (loginCode == 0 || loginCode == 13 || loginCode == 130);
        boolean isNoah = useNewSdkProcedure();
        boolean uniSauthFallback = hasFeature("UNI_SAUTH_FALLBACK");
        boolean clientSauthEnable = 1 == getPropInt("ENABLE_CLIENT_SAUTH", 0);
        boolean overseaProject = hasFeature("OVERSEA_PROJECT");
        boolean shouldUniSauth = true;
        // Under the new procedure UniSauth always runs. Otherwise either UNI_SAUTH_FALLBACK or
        // OVERSEA_PROJECT turns it off, and client sauth then runs only when ENABLE_CLIENT_SAUTH
        // is 1.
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

    @Override
    public void ntCreateQRCode(final String url, final int width, final int height, final String logoUrl, final String other) {
        final long threadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UniSdkUtils.d(TAG, "cur thread:" + threadId + ",ui thread:" + Thread.currentThread().getId());
                // myCtx must be an Activity. Sub-SDKs are called first, then this instance, all on
                // the UI thread.
                for (String dc : sdkInstMap.keySet()) {
                    sdkInstMap.get(dc).createQRCode(url, width, height, logoUrl, other);
                }
                createQRCode(url, width, height, logoUrl, other);
            }
        });
    }

    /**
     * Merges into the existing map. A repeated key replaces the earlier instance, and null is
     * ignored.
     */
    void addSdkInstMap(Map<String, SdkBase> instMap) {
        if (instMap != null) {
            sdkInstMap.putAll(instMap);
        }
    }

    private void notifyLoginDone(int loginCode) {

        // A successful login clears any earlier error message so it is not shown later.
        if (loginCode == 0 || loginCode == 13 || loginCode == 130) {
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", "");
        }

        LoadingDialog.getInstance((Activity) myCtx).dismiss();
        if (loginListener != null) {
            // A LOGIN_CALLER_THREAD of 2 delivers loginDone on the GL thread. Any other value
            // calls it directly on the current thread.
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

        JSONObject saveLogJson = new JSONObject();
        // If SAUTH_JSON is not a valid JSON object, the exception skips "step" and "unisdk_code",
        // and the log is saved without them.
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

    void addLoginSdkInstMap(Map<String, SdkBase> loginSdkInstMap) {
        if (loginSdkInstMap != null) {
            this.loginSdkInstMap.putAll(loginSdkInstMap);
        }
    }

    private void uploadDetectData(String data) {

        if (TextUtils.isEmpty(data)) {
            UniSdkUtils.w(TAG, "detect jsonStr is empty");
            return;
        }

        String url = SdkMgr.getInst().getPropStr("SDK_DETECT_URL");
        if (TextUtils.isEmpty(url)) {
            final String nieHost = "detect.region-b.example/client/mobile_upload";

            // Defaults to -1 here, so detect data is uploaded only when EB is exactly 1 or
            // SDK_DETECT_URL is set.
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

        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    @Override
    public void ntPresentQRCodeScanner(final String extraKey, final int extraValue) {

        // Guests are rejected before anything is posted to the UI thread.
        if (rejectIfGuest("ntPresentQRCodeScanner")) {
            return;
        }

        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both scanner overloads are called on each sub-SDK and then on this instance.
                for (String dc : sdkInstMap.keySet()) {
                    SdkBase sdkBase = sdkInstMap.get(dc);
                    sdkBase.presentQRCodeScanner();
                    sdkBase.presentQRCodeScanner(extraKey, extraValue);
                }
                presentQRCodeScanner();
                presentQRCodeScanner(extraKey, extraValue);
            }
        });
    }

    public void dispatchDrpf(JSONObject param, String action, String key, String value) {
        // The log path is used when a "messengerKit" sub-SDK is registered. Otherwise the report
        // path is used.
        if (getSdkInstMap().containsKey("messengerKit")) {
            sendDrpfLog(param, action, key, value);
        } else {
            sendDrpfReport(param, action, key, value);
        }
    }

    private void requestClientSauth(int loginCode) {

        UniSdkUtils.d(TAG, "clientSauth");
        String serverUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        if (TextUtils.isEmpty(serverUrl)) {

            UniSdkUtils.d(TAG, "UNISDK_JF_GAS3_URL is empty");
            // Every client-sauth setup failure reports code 10, not the incoming loginCode. The
            // caller's code reaches ClientSauthCallback only when the request is actually queued.
            notifyLoginDone(10);
            return;
        }
        UniSdkUtils.d(TAG, "UNISDK_JF_GAS3_URL:" + serverUrl);

        StringBuilder sb = new StringBuilder(serverUrl);
        if (serverUrl.endsWith("/")) {
            sb.append("client_sauth");
        } else {
            sb.append("/client_sauth");
        }
        String url = sb.toString();

        String bodyText = SdkMgr.getInst().getPropStr("SAUTH_JSON");
        JSONObject bodyJson = null;
        try {

            bodyJson = new JSONObject(bodyText);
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
        // Zero retries: a failed client sauth is not resent by the queue.
        item.leftRetry = 0;
        item.setBody(bodyJson.toString());
        item.transParam = "UNISDK_CLIENT_SAUTH";

        item.callback = new ClientSauthCallback(this, loginCode);

        // The body is signed with HMAC-SHA256 using JF_LOG_KEY and sent as X-Client-Sign. Without
        // a key the request is never sent and login fails with code 10.
        String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        String sdkTag = "PAY";

        if (!TextUtils.isEmpty(key)) {
            try {
                String signSrc = Crypto.getSignSrc(item.method, url, bodyJson.toString());
                String clientHeader = Crypto.hmacSHA256Signature(key, signSrc);

                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("X-Client-Sign", clientHeader);
                item.setHeaders(headerMap);
                // Goes on the "PAY" queue, not the "UniSDK" queue used for detect data.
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

        if (null == myCtx) {
            UniSdkUtils.d(TAG, "call ntExtendFunc(json, objects), myCtx null");
            return;
        }

        try {
            final JSONObject jsonObject = new JSONObject(paramJson);
            final String methodId = jsonObject.optString("methodId");
            // With notMainThread true the call runs on the caller's thread. Otherwise it is posted
            // to the UI thread, which needs myCtx to be an Activity.
            final boolean notMainThread = jsonObject.optBoolean("notMainThread", false);
            UniSdkUtils.d(TAG, "ntExtendFunc methodId:" + methodId);

            final long threadId = Thread.currentThread().getId();

            if (notMainThread) {

                UniSdkUtils.d(TAG, "cur thread:" + threadId);
                // Broadcast to the other SDKs only when this instance does not handle methodId.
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
            // Invalid paramJson is logged and the call is dropped.
            UniSdkUtils.d(TAG, "ntExtendFunc JSONException:" + e.getMessage());
        }

    }

}
