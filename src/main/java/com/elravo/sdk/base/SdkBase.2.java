package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.utils.NetConnectivity;
import com.elravo.sdk.base.utils.StrUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for channel SDKs. It holds the property table and the child pay SDKs (sdkInstMap) and login
 * SDKs (loginSdkInstMap). It forwards Activity lifecycle events to the children first and then to
 * itself.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

    protected Context myCtx = null;

    private String cmccPaytype;

    private PayChannelManager payChannelManager;
    private OnStartupListener startupListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnPushListener pushListener = null;
    private GLSurfaceView glSurfaceView = null;
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    private List<String> initedChannels = new ArrayList<String>();

    private Map<String, String> featureMap = new HashMap<String, String>();
    private Map<String, String> authExtraParams = new HashMap<String, String>();

    private Hashtable<String, String> propTable = new Hashtable<String, String>();

    private long initStartTime, initEndTime;
    private long anonymousLoginTime, loginStartTime;
    private long payStartTime, checkOrderTime;

    // 按IMSI前缀判断运营商
    @Override
    public String getCCTypeByImsi() {
        // The check relies on the leading MCC+MNC digits of the IMSI. A null IMSI gives
        // CCTYPE_UNKNOW.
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
        // Precedence is: cmccPaytype when required, then mm_10086 if it is a child or this
        // channel, then g_10086, else mm_10086. getChannel() must not return null here.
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
        // With NOT_ENABLE_DETECT the result is null rather than JSON, so callers must handle null.
        if (SdkMgr.getInst().hasFeature("NOT_ENABLE_DETECT")) {
            UniSdkUtils.w("UniSDK Base", "NOT_ENABLE_DETECT");
            return null;
        }

        JSONObject detectObj = new JSONObject();
        long timecost = 0L;
        try {
            // The timestamp fields start at 0. A pair never recorded gives a cost of 0, and if
            // only the later field is set the cost is that raw timestamp. For example,
            // initStartTime 0 and initEndTime 5000 give 5000. Ids 0x08 and 0x09 also add
            // error_log.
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
            // Falls back to JF_GAMEID. Note this prefers XM_GAMEID, while getInnerGameId prefers
            // YY_GAMEID.
            if (TextUtils.isEmpty(gameid)) {
                gameid = SdkMgr.getInst().getPropStr("JF_GAMEID");
            }
            detectObj.put("product", gameid);
            // Seconds, not milliseconds.
            long pushTime = System.currentTimeMillis() / 1000L;
            detectObj.put("push_time", "" + pushTime);
            detectObj.put("data_source", "unisdk");
            // time_cost is left out only for id 0x3c.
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

        // After a JSONException, the partly filled object is still returned.
        return detectObj.toString();
    }
    /**
     * 设备编号，未设置时返回 unknown_device
     */
    public String getDeviceId() {
        String deviceId = getPropStr("DEVICE_ID");
        // Only null is replaced, and a stored empty string is returned as is.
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
        String innerGameId = SdkMgr.getInst().getPropStr("YY_GAMEID");

        if (TextUtils.isEmpty(innerGameId))
            innerGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");

        return innerGameId;
    }

    /**
     * Returns the live featureMap whatever the order is. Changes made by the caller alter this
     * SDK's state.
     */
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        return featureMap;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getJfSauthChannelMap() {
        return authExtraParams;
    }

    public Map<String, SdkBase> getLoginSdkInstMap() {
        return loginSdkInstMap;
    }

    public void getNoticeMsgDone(final String msg) {
        // Without a listener the result is dropped and only logged.
        if (startupListener == null) {
            UniSdkUtils.e("UniSDK Base", "startupListener not set");
            return;
        }
        // A value of 2 posts the callback to the GL thread. Any other value calls it synchronously
        // on the caller's thread.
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
        // When ally pay is enabled, it overrides every per-channel result.
        if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
            return "allysdk";
        }

        // Joins with "+" the channels of the pay children not flagged INNER_MODE_NO_PAY. This
        // instance's own channel is not included. Order follows HashMap iteration, so children
        // mm_10086 and wo_app may give "mm_10086+wo_app" or "wo_app+mm_10086". No children gives
        // "".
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
        if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
            return "allysdk";
        }

        String channel = "";
        // An unknown pid gives "". The two CMCC channels are replaced by cmccPaytype when
        // needCmccPayType() holds.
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
        // The key is converted once up front, so every special key below is matched against the
        // converted form, not against what the caller passed.
        final String finalKey = convertPropKey(key);

        if(finalKey.startsWith("SDC_LOG"))
            return getSdcLogValue(finalKey);

        String sasTokenKey;
        boolean isCheckRealName = false;
        // Only the exact string "1" turns this on. The flag picks the parameter name that carries
        // UNISDK_JF_GAS_TOKEN in both SAUTH_STR and SAUTH_JSON.
        if (propTable.containsKey("ENABLE_CLIENT_CHECK_REALNAME") && "1".equals(propTable.get("ENABLE_CLIENT_CHECK_REALNAME"))) {
            isCheckRealName = true;
        }
        if (isCheckRealName) {
            sasTokenKey = "sdk_token";
        } else {
            sasTokenKey = "gas_token";
        }
        // step and step2 are appended to a copy on every call, and the stored SAUTH_STR never
        // changes. If SAUTH_STR is not stored, control falls through and the method ends up
        // returning null.
        if ("SAUTH_STR".equals(finalKey)) {
            if (propTable.containsKey(finalKey)) {
                String prop = propTable.get(finalKey);
                prop += "&step=" + UniSdkUtils.a(myCtx, 0x00) + "&step2=" + UniSdkUtils.a(myCtx, 0x01);
                if (propTable.containsKey("UNISDK_JF_GAS_TOKEN")) {
                    String token = propTable.get("UNISDK_JF_GAS_TOKEN");
                    if (!TextUtils.isEmpty(token)) {
                        try {
                            // The token is URL-encoded here but not for SAUTH_JSON. If encoding
                            // throws, the raw token is still appended.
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
        if ("SAUTH_JSON".equals(finalKey)) {
            if (propTable.containsKey(finalKey)) {
                String prop = null;
                String propStr = propTable.get("UNISDK_JF_GAS_TOKEN");
                // An empty or missing token adds only step and step2, with no token field.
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
        if ("DCTOOL_DEVICEINFO".equals(finalKey)) {
            JSONObject deviceInfoJson = new JSONObject();
            String network_type = UniSdkUtils.ntGetNetworktype(myCtx);
            // The rest of this block reads mems[0] and mems[1], so the array needs at least two
            // entries.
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

        // A value stored in propTable wins over a generated one. TRANS_ID is only generated when
        // nothing is stored under that key. UDID, UNISDK_DEVICE_ID, OAID and DCTOOL_DEVICEINFO are
        // the reverse: they are always computed live, and any stored value is never read.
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
        // A missing or non-integer value yields the default. For example, "12" gives 12, while
        // "abc" and " 12" both give defalutVal, because parseInt does not trim spaces.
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
        StringBuilder sdkVer = new StringBuilder();
        // This instance's version comes first when its channel matches, then every child on that
        // channel, joined with "+". No match gives "".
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
    /**
     * Live map. Adding or removing entries during a lifecycle dispatch ends that dispatch early.
     */
    public Map<String, SdkBase> getSdkInstMap() {
        return sdkInstMap;
    }

    /**
     * Needs myCtx set before use. The file is private to the app.
     */
    protected SharedPreferences getSharedPref() {
        return myCtx.getSharedPreferences("UniSDK", Context.MODE_PRIVATE);
    }

    protected SharedPreferences getSharedPrefUniSDKServer() {
        return myCtx.getSharedPreferences("UniSDKServer", Context.MODE_PRIVATE);
    }
    @Override
    public String getUdid() {
        return getPropStr("UDID", "unknown");
    }
    @Override
    public String getUserInfo(String type) {
        return getPropStr(type);
    }

    /**
     * 通知推送数据获取完成
     */
    public void getUserPushFinished(final boolean isNew) {
        // Without a listener the push result is dropped and only logged.
        if (pushListener == null) {
            UniSdkUtils.e("UniSDK Base", "pushListener not set");
            return;
        }

        // A value of 2 runs the callback on the GL thread, otherwise on the UI thread. The second
        // path requires myCtx to be an Activity.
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

    /**
     * from is placed into the JSON text as is, so it must not contain quotes or backslashes.
     */
    protected void guestNotAllowCallback(String from) {
        extendFuncCall("{\"methodId\": \"guestNotAllow\", \"from\":\""+from+"\"}");
    }
    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Dispatch order is pay children, then login children, then this instance. When
            // CALL_LIFECYCLE_AFTER_INIT is nonzero, an SDK is skipped until its channel is in
            // initedChannels. If a map changes mid-loop, the exception is swallowed and the SDKs
            // not yet reached miss this event.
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
        // Key events go only to this instance, never to child SDKs.
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
            return sdkOnKeyDown(keyCode, event);
        } else {
            return false;
        }
    }
    @Override
    public void handleOnLowMemory() {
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

}
