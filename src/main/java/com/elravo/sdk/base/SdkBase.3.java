package com.elravo.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.elravo.sdk.base.function.ActivationInfoBuilder;
import com.elravo.sdk.base.function.RealNameHandler;
import com.elravo.sdk.base.utils.LoadingDialog;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fans each host lifecycle event out to the SDKs in sdkInstMap, then to those in loginSdkInstMap,
 * then to this instance. An SDK whose CALL_LIFECYCLE_AFTER_INIT is nonzero gets no calls until its
 * channel is in initedChannels.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

    protected Context myCtx = null;
    /**
     * This is the required order listener. Its absence is logged in innerOrderCallback.
     */
    private OnOrderCheckListener orderListener = null;
    /**
     * This is an optional second order listener, notified before orderListener.
     */
    private OnOrderCheckListener orderCheckListener = null;
    private OnLogoutDoneListener logoutListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    private QueryFriendListener queryFriendListener = null;
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    /**
     * These channels have finished init. The lifecycle gates read this list.
     */
    private List<String> initedChannels = new ArrayList<String>();
    protected boolean hasInit = false;
    private PayChannelManager payChannelManager;

    @Override
    public void handleOnRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // A ConcurrentModificationException from either map ends the dispatch silently. SDKs not
        // yet reached, and this instance, then miss this event.
        try {
            for (String channel : this.sdkInstMap.keySet()) {
                SdkBase sdk = sdkInstMap.get(channel);
                // A missing CALL_LIFECYCLE_AFTER_INIT counts as 0, which means the SDK is always
                // called, even before init.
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

            // This is the same gate as for the sub-SDKs, written as its positive form for this
            // instance.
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

    /**
     * There is no ConcurrentModificationException guard here, so a map change during dispatch
     * propagates to the caller.
     */
    public void handleOnRestoreInstanceState(final Bundle savedInstanceState) {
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
        try {
            for (String channel : this.sdkInstMap.keySet()) {
                SdkBase sdk = sdkInstMap.get(channel);
                if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !this.initedChannels.contains(sdk.getChannel())) {
                    continue;
                }
                sdk.sdkOnResume();
                // Pending extend calls are flushed per SDK, right after that SDK's own resume,
                // never before it.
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
        // This is outside the try, so the web view resumes even when the SDK dispatch was cut
        // short.
        WebViewProxy.getInstance().onResume();

        if (useNewSdkProcedure()) {
            ActivationInfoBuilder.onResume();
        }
    }

    @Override
    public void handleOnSaveInstanceState(Bundle outState) {
        // Unguarded like the restore path, so a map change during iteration propagates to the
        // caller.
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
        // Unguarded, so a map change during iteration propagates to the caller.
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

    /**
     * Only sdkInstMap is checked here, not loginSdkInstMap. Any nonzero value in any SDK, or in
     * this instance, enables the feature. A missing value counts as 0.
     */
    @Override
    public boolean hasFeature(String featureName) {
        for (String channel : this.sdkInstMap.keySet()) {
            SdkBase sdk = sdkInstMap.get(channel);
            if (sdk.getPropInt(featureName, 0) != 0) {
                return true;
            }
        }
        return !(this.getPropInt(featureName, 0) == 0);
    }

    /**
     * This asks the SdkMgr instance, not this one, so every SDK reports the same guest state.
     */
    protected boolean hasGuestLogined() {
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
        // Only LOGIN_STAT == 1 counts as logged in. Other nonzero values do not.
        return (getPropInt("LOGIN_STAT", 0) == 1 || hasGuestLogined());
    }

    /**
     * orderCheckListener is optional and is notified first. orderListener is required, and its
     * absence is logged as an error. An ORDER_CALLER_THREAD of 2 posts both to the GL thread. Any
     * other value, default 1, calls them on the current thread.
     */
    public void innerOrderCallback(final OrderInfo info) {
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

    public void inviteFriendListFinished(final List<String> friends) {
        if (null == this.queryFriendListener) {
            UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
            return;
        }

        // An FRIEND_CALLER_THREAD of 2 posts to the GL thread. Unlike the order callback, any
        // other value posts to the UI thread rather than calling inline. myCtx must be an Activity
        // here.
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
        // True only for the instance SdkMgr.getInst() returns.
        return SdkMgr.getInst() == this;
    }

    public boolean isTelecomChannel(String ch) {
        return "play_telecom".equals(ch) || "play".equals(ch) || "mm_10086".equals(ch) || "g_10086".equals(ch) || "wo_app".equals(ch);
    }

    /**
     * orderId must not be null. The limit counts UTF-16 chars: 64 passes, 65 fails.
     */
    public boolean isValidOrderId(String orderId) {
        return orderId.length() <= 64;
    }

    public boolean isValidTelecomChannel(String ch) {
        if (!isTelecomChannel(ch)) {
            return false;
        }

        String sim = this.getChannelByImsi();
        // This is one-way: "g_10086" is accepted on an "mm_10086" SIM, but "mm_10086" is not
        // accepted on a "g_10086" SIM.
        return ch.equals(sim) || ("g_10086".equals(ch) && "mm_10086".equals(sim));
    }

    /**
     * This runs on the UI thread. When RealNameHandler.handleResult returns true it has taken
     * over, and login does not continue here.
     */
    public void jfCheckRealNameDone(final int errCode) {
        ((Activity) this.myCtx).runOnUiThread(new Runnable() {
            public void run() {
                if (!RealNameHandler.handleResult(SdkBase.this, errCode)) {
                    SdkBase.this.doLogin(errCode);
                    // ntGameLoginSuccess follows doLogin only when ENABLE_CLIENT_SAUTH is nonzero.
                    if (SdkBase.this.getPropInt("ENABLE_CLIENT_SAUTH", 0) != 0) {
                        SdkMgr.getInst().ntGameLoginSuccess();
                    }
                }
            }
        });
    }

    public void leaveSdk(final int code) {
        if (null == this.leaveSdkListener) {
            UniSdkUtils.e("UniSDK Base", "OnLeaveSdkListener not set");
            return;
        }

        // An LEAVE_SDK_CALLER_THREAD of 2 posts to the GL thread. Any other value calls on the
        // current thread.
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
     * Any errCode other than 1 clears UNISDK_JF_GAS_TOKEN before login continues.
     */
    public void loginDone(int errCode) {
        if (1 != errCode) {
            setPropStr("UNISDK_JF_GAS_TOKEN", "");
        }
        // The loading dialog is shown on every path, before doLogin or requestSdkUid. myCtx must
        // be an Activity.
        LoadingDialog.getInstance((Activity) this.myCtx).show();
        // An SDK uid is fetched only when UNISDK_JF_GET_SDKUID is exactly 1 and errCode is 0, 13
        // or 130.
        if (1 == getPropInt("UNISDK_JF_GET_SDKUID", 0)
                && (errCode == 0 || 13 == errCode || 130 == errCode)) {
            // A UIN that is empty, or "0" in any case, counts as missing and triggers
            // requestSdkUid instead of doLogin.
            if (!"0".equalsIgnoreCase(getPropStr("UIN")) && !TextUtils.isEmpty(getPropStr("UIN"))) {
                doLogin(errCode);
            } else {
                requestSdkUid(errCode);
            }
        } else {
            doLogin(errCode);
        }
    }

    public void logoutDone(final int code) {
        // The token is cleared before any listener runs, even when no listener is set.
        setPropStr("UNISDK_JF_GAS_TOKEN", "");
        if (null != this.logoutListener) {
            // An LOGOUT_CALLER_THREAD of 2 posts to the GL thread. Any other value calls on the
            // current thread.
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

        if (useNewSdkProcedure()) {
            ActivationInfoBuilder.onLogout();
        }
    }

    @Override
    public void ntAntiAddiction(final String info) {
        // When rejectIfGuest returns true, nothing is posted.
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
                // Only sdkInstMap SDKs are called here, before this instance. There is no init
                // gating and loginSdkInstMap is not included.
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
                // Each sdkInstMap SDK gets the callback before this instance does. loginSdkInstMap
                // is skipped.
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
        UniSdkUtils.d("UniSDK Base", "call ntCheckArgs");

        // The first SDK that rejects stops the check. Every SDK, and then this instance, must
        // accept.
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
        // Web payment orders keep their fields as given. Other orders fill only the fields that
        // are empty, from the props, so values the caller set always win. An empty prop leaves the
        // field unchanged.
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

        // This applies to web payments too and replaces any order channel already set.
        if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
            info.setOrderChannel("allysdk");
        }

        // The order is logged with this step marker before the check starts, so a failed check
        // still leaves a record.
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "ntCheckOrder_call");
        } catch (JSONException e) {
            UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
        }
        saveClientLog(info, extraJson.toString());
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
        UniSdkUtils.d("UniSDK Base", "ntCloseWebView");
        // Unlike most nt* calls, this runs on the caller's thread, not posted to the UI thread.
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
        // This is called on the caller's thread with no UI-thread post.
        connectToChannel();
    }
}
