/*
 * Starts a WeChat OAuth request and turns its outcome into a LoginCallback2 result. login installs
 * a focus listener, then startWechatAuth stores an AuthCallback in the shared CallbackRelay and
 * sends a SendAuth request. The request's state is a package-salted hash of the current time
 * bucket. The authPending flag gates the reporting paths: success, error and the focus timeout
 * each return early unless it is set, and they clear it when they act. A later path that finds it
 * cleared reports nothing.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elravo.core.life.LifeCycleListener;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.security.SecurityUtils;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.LoadingManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public final class WechatLoginChannel extends BaseLoginPlatform {


    public WechatLoginChannel(FlowScene flow) {
        super(flow);
    }

    /**
     * Set from the sendReq result when login starts. Each reporting path below checks it and
     * clears it, so only the first of these paths to run reaches the callback.
     */
    boolean authPending = false;

    @Override
    public String getName(Activity activity) {
        return activity.getString(R.string.noah_game__wechat);
    }

    @Override
    public void login(final Activity activity, final LoginCallback2 callback) {
        // Set before startWechatAuth runs, so the listener is already in place while the request
        // is pending.
        lifeCycleListener = new LifeCycleListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                AlerterLog.debug("wechat:onWindowFocusChanged:" + hasFocus);
                // Focus loss is ignored, and so is any focus event after a result has cleared
                // authPending.
                if (!hasFocus || !authPending) return;
                // Focus came back while the auth is still pending: wait briefly, then fail if no result arrived.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingManager.getInstance().show(activity);
                                }
                            });
                        }

                        // Sleeps on the worker thread, not the UI thread, so the 2000 ms wait does
                        // not block the activity.
                        SystemClock.sleep(2000);
                        LoadingManager.getInstance().dismiss();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked on the UI thread because onSuccess or onError may have
                                // cleared the flag during the wait, in which case no timeout error
                                // is sent.
                                if (!authPending) return;
                                authPending = false;
                                callback.onError(new ApiError(10011, null));
                            }
                        });
                    }
                }).start();
            }
        };

        // When sendReq returns false the flag stays false, so the error below is the only report
        // for this attempt.
        authPending = startWechatAuth(activity, callback);
        if (!authPending) {
            callback.onError(new ApiError(10011, null));
        }
    }


    /**
     * Synchronized on this channel, so two concurrent calls cannot interleave their writes to the
     * relay's callback and appId.
     */
    private synchronized boolean startWechatAuth(Activity activity, final LoginCallback2 callback) {
        // The relay is a single shared instance, so each new login replaces the previous attempt's
        // callback and only the latest attempt receives forwarded results.
        CallbackRelay relay = CallbackRelay.SingletonHolder.INSTANCE;
        final String appId = GameUtils.getMetaDataString(activity, "com.elravo.game.wechat.KEY");

        AuthCallback callback2 = new AuthCallback() {
            @Override
            public synchronized void onSuccess(String code) {
                if (!authPending) return;
                authPending = false;
                // A null or empty code counts as a failure.
                if (!TextUtils.isEmpty(code)) {
                    ArrayList<KeyValuePair> pairs = new ArrayList<>();
                    pairs.add(new KeyValuePair("code", code));
                    // The code is delivered twice, first as a key-value list and then as JSON. For
                    // example, code abc gives [code=abc] and then {"code":"abc"}.
                    callback.onSuccess(pairs);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("code", code);
                        callback.onSuccess(object.toString());
                    } catch (Exception e) {
                        AlerterLog.logException(e);
                        callback.onError(new ApiError(10011, null));
                    }
                } else {
                    callback.onError(new ApiError(10011, null));
                }
            }

            @Override
            public synchronized void onError(int code) {
                if (!authPending) return;
                authPending = false;
                // The received int code travels as the third ApiError argument.
                callback.onError(new ApiError(10011, null, code));
            }
        };
        AlerterLog.debug("wechat:login" + appId);
        relay.callback = callback2;
        relay.appId = appId;
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, appId);

        // The app is registered with the same app id that was stored in the relay, before the
        // request is sent.
        iwxapi.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Integer division buckets the time. For example, 123,456,789,012 ms / 10,000,000 =
        // 12,345, and the state becomes the hex MD5 of "<package>.12345". Requests within the same
        // bucket therefore carry the same state.
        req.state = (new StateEncoder(activity)).hashWithPackage(String.valueOf(new Date().getTime() / StateEncoder.timeUnitDivisor));

        return iwxapi.sendReq(req);
    }


    public final static class StateEncoder {
        /**
         * Milliseconds per state bucket: 10,000,000 ms is about 2.8 hours.
         */
        static final Long timeUnitDivisor = 10000000L;

        private final String packageName;

        public StateEncoder(Context context) {
            packageName = context.getPackageName();
        }

        // Hex MD5 of "<package>.<state>".
        final String hashWithPackage(String state) {
            return SecurityUtils.hexlify(SecurityUtils.md5((packageName + "." + state).getBytes()));
        }
    }

    /**
     * Forwards each result to whichever AuthCallback was stored last; while none is stored,
     * results are dropped.
     */
    public final static class CallbackRelay implements AuthCallback {
        String appId;
        AuthCallback callback;

        /**
         * Holder idiom: INSTANCE is created when SingletonHolder is first accessed, and the
         * private constructor keeps creation inside this class.
         */
        static final class SingletonHolder {
            static CallbackRelay INSTANCE = new CallbackRelay();
        }

        @Override
        public void onSuccess(String code) {
            if (callback != null) {
                callback.onSuccess(code);
            }
        }

        @Override
        public void onError(int code) {
            if (callback != null) {
                callback.onError(code);
            }
        }

        private CallbackRelay() {
        }

    }

    /**
     * Receives an authorization code on success or an int code on failure.
     */
    public interface AuthCallback {
        void onSuccess(String code);

        void onError(int code);
    }
}
