/*
 * Acts as a secondary, non-paying channel that forwards game tracking events to AdvertMgr and to
 * other SDK instances flagged as tracking channels. init copies the game id, a feature flag and
 * the advertising id into AdvertMgr, initialises it and reports success at once. login sets a
 * fixed logged-in state. Events reach trackCustomEvent directly or through extendFunc, which
 * unwraps a JSON command. Each event is first replayed to the flagged instances by reflection and
 * then routed to AdvertMgr per ad channel.
 */
package com.elravo.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.advertSdk.base.AdvertMgr;
import com.elravo.sdk.base.OnFinishInitListener;
import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;
import com.elravo.sdk.base.utils.GaidUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNGAdvert extends SdkBase {

    private static final String CHANNEL = "ngadvert";
    private static final String SDK_VERSION = "1.1.3";
    private static final String TAG = "UniSDK ngadvert";

    /**
     * Six fixed channel keys, used when an event's JSON has no "ad_channel": each key present in
     * the JSON selects that channel, and its value becomes that channel's payload. Being a
     * HashSet, it visits channels in no fixed order.
     */
    private final HashSet<String> advertListConst = new HashSet<String>();

    public SdkNGAdvert(Context context) {
        super(context);

        setPropInt("INNER_MODE_NO_PAY", 1); //开启非付费渠道
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1); // 作为二级渠道

        initAdvertListConst();
    }

    private void initAdvertListConst() {
        advertListConst.add("appsflyer");
        advertListConst.add("adjust");
        advertListConst.add("firebase");
        advertListConst.add("facebook");
        advertListConst.add("singular");
        advertListConst.add("segment");
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        // Only a non-empty game id is copied, so an unset value never overwrites what AdvertMgr
        // already holds.
        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_GAMEID"))) {
            AdvertMgr.getInst().setPropStr("JF_GAMEID", SdkMgr.getInst().getPropStr("JF_GAMEID"));
        }
        if (SdkMgr.getInst().hasFeature("EB")) {
            AdvertMgr.getInst().setPropStr("EB", "1");
        }
        try {
            Class gaidCallback = Class.forName("com.elravo.sdk.base.utils.GaidUtils$Callback");
            if (gaidCallback != null) {
                UniSdkUtils.d(TAG, "GaidUtils$Callback is ready.");
                String gaid;
                // The cached id returned here and any id later handed to the callback are written
                // to the same two AdvertMgr properties, so the later write wins.
                gaid = GaidUtils.getCachedGaid(new GaidUtils.Callback() {
                    @Override
                    public void done(String gaid) {
                        UniSdkUtils.d(TAG, "gaid = " + gaid);
                        AdvertMgr.getInst().setPropStr("UNISDK_DEVICE_ID", gaid);
                        AdvertMgr.getInst().setPropStr("ANDROID_ADVERTISING_ID", gaid);
                    }
                });
                if (!TextUtils.isEmpty(gaid)) {
                    UniSdkUtils.d(TAG, "gaid = " + gaid);
                    AdvertMgr.getInst().setPropStr("UNISDK_DEVICE_ID", gaid);
                    AdvertMgr.getInst().setPropStr("ANDROID_ADVERTISING_ID", gaid);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        registerExtendFunc();

        // Runs after all the property copies above. finishInit(0) then reports success without
        // waiting for the advertising id callback.
        AdvertMgr.getInst().init(myCtx);
        listener.finishInit(0);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void login() {
        //FIXME 给一个虚拟的登录成功的信息，让程序继续走下去。
        setPropStr("UIN", "NGAdvertUid");
        setPropStr("SESSION", "NGAdvertSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    /**
     * Gives the fixed "NGAdvertUid" only when hasLogin() reports true after login(), and an empty
     * string otherwise; getLoginSession falls back to "not_login" instead.
     */
    @Override
    public String getLoginUid() {
        if (hasLogin())
            return getPropStr("UIN");
        else
            return "";
    }

    @Override
    public String getLoginSession() {
        if (hasLogin())
            return getPropStr("SESSION");
        else
            return "not_login";
    }

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void exit() {
        AdvertMgr.getInst().exit();
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    protected void trackCustomEvent(String eventName, String jsonData) {
        // The raw event is replayed to the tracking-flagged instances before any validation, so
        // they receive it even when the name or JSON is empty.
        spcTrackEvent(eventName, jsonData);
        if (TextUtils.isEmpty(eventName)) {
            UniSdkUtils.w(TAG, "eventName is empty");
            return;
        }
        if (TextUtils.isEmpty(jsonData)) {
            UniSdkUtils.w(TAG, "json param is empty");
            return;
        }
        try {
            JSONObject adObj = new JSONObject(jsonData);
            // Explicit routing: "ad_channel" lists channels separated by semicolons, and it is
            // removed so each channel gets the rest of the object. Example:
            // {"ad_channel":"a;b","lv":3} with event "up" gives trackEvent("up","a","{\"lv\":3}")
            // and the same call for "b".
            final String adChannel = adObj.optString("ad_channel");
            if (!TextUtils.isEmpty(adChannel)) {
                UniSdkUtils.d(TAG, "ad_channel = " + adChannel);
                adObj.remove("ad_channel");
                final String[] adChList = adChannel.split(";");
                if (adChList != null && adChList.length > 0) {
                    for (final String adCh : adChList) {
                        AdvertMgr.getInst().trackEvent(eventName, adCh, adObj.toString(), null);
                    }
                }
            } else if (advertListConst != null) {
                for (final String adCh : advertListConst) {
                    if (adObj.has(adCh)) {
                        final String param = adObj.optString(adCh);
                        UniSdkUtils.d(TAG, "adCh = " + adCh + ", param = " + param);
                        AdvertMgr.getInst().trackEvent(eventName, adCh, param, null);
                    }
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "json param parse error");
            e.printStackTrace();
        }
    }

    /**
     * Reflective handle to SdkBase.trackCustomEvent. That method is protected and declared in
     * another package, so this class can't call it directly on other SdkBase references. invoke
     * dispatches to each instance's own override.
     */
    private Method mtTrackEvent;
    private HashSet<SdkBase> adInstSet;

    private void spcTrackEvent(String eventName, String jsonData) {
        try {
            // Discovery runs once and collects every instance in the manager's map, plus the
            // manager itself, whose "INNER_MODE_TRACKING_CHANNEL" is non-zero. If it throws
            // midway, the set keeps what was added so far and is not rebuilt on later calls.
            if (adInstSet == null) {
                adInstSet = new HashSet<>();
                try {
                    SdkBase mgr = (SdkBase) SdkMgr.getInst();
                    Map<String, SdkBase> map = mgr.getSdkInstMap();
                    UniSdkUtils.i(TAG, "map: " + map);
                    for (SdkBase instance : map.values()) {
                        int isAdChannel = instance.getPropInt("INNER_MODE_TRACKING_CHANNEL", 0);
                        if (isAdChannel != 0) {
                            adInstSet.add(instance);
                        }
                    }
                    int isAdChannel = mgr.getPropInt("INNER_MODE_TRACKING_CHANNEL", 0);
                    if (isAdChannel != 0) {
                        adInstSet.add(mgr);
                    }
                    mtTrackEvent = SdkBase.class.getDeclaredMethod("trackCustomEvent", String.class, String.class);
                    mtTrackEvent.setAccessible(true);
                    UniSdkUtils.i(TAG, "set: " + adInstSet);
                    UniSdkUtils.i(TAG, "method: " + mtTrackEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An invocation failure on one instance is only printed, so the remaining instances
            // still get the event. The outer Throwable catch keeps any error from reaching the
            // caller.
            if (mtTrackEvent != null && !adInstSet.isEmpty()) {
                for (SdkBase instance : adInstSet) {
                    try {
                        mtTrackEvent.invoke(instance, eventName, jsonData);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void extendFunc(String parms) {
        UniSdkUtils.i(TAG, "extendFunc:" + parms);
        try {
            JSONObject obj = new JSONObject(parms);
            final String method = obj.optString("methodId");
            String event = obj.optString("event");
            // Acts only when "event" is non-empty and "methodId" matches either name, ignoring
            // case. Both keys are stripped. Example:
            // {"methodId":"trackCustomEvent","event":"pay","ad_channel":"a"} becomes
            // trackCustomEvent("pay","{\"ad_channel\":\"a\"}").
            if (!TextUtils.isEmpty(event)
                    && ("ntTrackCustomEvent".equalsIgnoreCase(method) || "trackCustomEvent".equalsIgnoreCase(method))) {
                obj.remove("methodId");
                obj.remove("event");
                trackCustomEvent(event, obj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerExtendFunc() {
    }
}
