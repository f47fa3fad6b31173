/*
 * Shows the user agreement and records who accepted it, as a secondary channel. showCompactView
 * either always shows the agreement or shows it only when needed. Both go through one
 * ProtocolManager that getManager builds for the current target activity and keeps until that
 * activity changes. extendFunc's "acceptProtocol" records an acceptance for a given uid on a
 * worker thread. Configuration changes and exit reach the manager only once one exists, and the
 * login, pay and account hooks are empty.
 */
package com.elravo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.elravo.sdk.base.OnFinishInitListener;
import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;
import com.elravo.sdk.external.protocol.ProtocolManager;
import com.elravo.sdk.external.protocol.data.ProtocolProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Secondary channel "protocol": shows the user agreement from COMPACT_URL through ProtocolManager
 * and records who accepted it. The result reaches the game through protocolFinish.
 */
public class Sdkprotocol extends SdkBase {

    private static final String CHANNEL = "protocol";
    private static final String TAG = "UniSDK protocol";

    private Activity mShowActivity;
    private ProtocolManager mManager;
    private Activity mManagerActivity;

    public Sdkprotocol(Context context) {
        super(context);
        // Marks this instance as a secondary channel through the property store, as soon as it is
        // built.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // There is nothing to set up, so init reports code 0 at once, on the caller's thread.
        listener.finishInit(0);
    }

    /** The activity the next dialog shows on; null goes back to the game's own activity. */
    public void setShowProtocolActivity(Activity activity) {
        mShowActivity = activity;
    }

    private ProtocolManager getManager() {
        // With no activity set, the constructor's context is cast to Activity, so it must be one
        // or this throws ClassCastException.
        Activity activity = mShowActivity != null ? mShowActivity : (Activity) myCtx;
        // The activities are compared by reference. A different target gets a fresh manager, and
        // the same target keeps the existing manager and its state. Example:
        // setShowProtocolActivity(a) followed by a show builds a manager for a;
        // setShowProtocolActivity(null) followed by a show rebuilds it for the game's activity.
        if (mManager == null || mManagerActivity != activity) {
            mManager = new ProtocolManager(activity);
            mManagerActivity = activity;
        }
        return mManager;
    }

    /**
     * true shows the agreement for reading (one button); false asks for acceptance only when this
     * user (the device before a login) has not accepted the current version.
     */
    @Override
    public void showCompactView(boolean show) {
        UniSdkUtils.i(TAG, "showCompactView: " + show);
        if (show) {
            getManager().showProtocol();
        } else {
            String uid = SdkMgr.getInst().getPropStr("UIN");
            // A null or empty UIN means nobody has logged in yet, so the device id stands in as
            // the key for the acceptance check.
            getManager().showProtocolIfNeed(uid == null || uid.isEmpty() ? getUdid() : uid);
        }
    }

    @Override
    public void extendFunc(String param) {
        try {
            JSONObject params = new JSONObject(param);
            if ("acceptProtocol".equals(params.optString("methodId"))) {
                // optString gives "" when uid is absent, so the acceptance is then saved under an
                // empty uid.
                final String uid = params.optString("uid");
                // The load and save run on a new thread so the caller returns at once; nothing
                // reports when they finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProtocolProvider provider = new ProtocolProvider(myCtx);
                        // The value "1" loads the local agreement; any other value, or none,
                        // checks for the latest one. In both cases the agreement is loaded before
                        // the confirmation is saved.
                        if ("1".equals(SdkMgr.getInst().getPropStr("NT_COMPACT_OFFLINE_GAME", null))) {
                            provider.loadLocalProtocol();
                        } else {
                            provider.checkLatestProtocol();
                        }
                        provider.saveConfirmByUid(uid);
                    }
                }).start();
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged at debug level, and the caller gets no error.
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    @Override
    public void sdkOnConfigurationChanged(Configuration newConfig) {
        super.sdkOnConfigurationChanged(newConfig);
        // A manager is created only by showCompactView, so before the first show there is nothing
        // to update.
        if (mManager != null) {
            mManager.handleOnConfigurationChanged();
        }
    }

    @Override
    public void exit() {
        if (mManager != null) {
            mManager.exit();
        }
    }

    /**
     * This hook and the other account and pay hooks below do nothing; getLoginUid and
     * getLoginSession answer null.
     */
    @Override
    public void login() {
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void logout() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }
}
