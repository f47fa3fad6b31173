/*
 * Makes sure a game config is loaded before the startup flow moves on, and prepares the host that
 * requests use. exec first copies a stored user id into the settings host. If a config is already
 * loaded it finishes at once; otherwise it fetches one. On success the config goes into the shared
 * session state, the first-open flag is cleared, a speed test may start, and the flow finishes
 * with the config. On failure an alert is shown, and the flow gets the failure only after the
 * alert is dismissed.
 */
package com.elravo.game.flows.startup;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.logs.Logger;
import com.elravo.core.model.ApiError;
import com.elravo.game.api.GameConfig;
import com.elravo.game.api.GameConfigRequest;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.SpeedTestThread;
import com.elravo.game.app.SdkContext;
import com.elravo.game.app.SdkSettings;
import com.elravo.game.app.SessionState;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.AccountRecord;
import com.elravo.game.store.StoreManager;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;

public final class AppInitNode extends Node {
    /**
     * Serves as the context for the connectivity check, which allows null, and as the owner of the
     * error alert.
     */
    final Activity activity;

    public AppInitNode(Activity activity, LifeCycleManager manager, FlowScene scene) {
        super(manager, scene);
        this.activity = activity;
    }

    // Runs the speed test only when config is loaded, the stored record is missing, stale or for another status, and there is something to test.
    public static void startSpeedTest() {
        AlerterLog.debug("startSpeedTest:unexec");
        AccountRecord record = StoreManager.getInstance().loadAuthInfo();
        // The empty branches mean no test runs. The stored timestamp acts as an expiry: with
        // timestamp 5000, a call at 4999 or 5000 skips the test and a call at 5001 runs it.
        if (!SdkContext.getRuntimeConfig().hasConfig()) {

        } else if (record != null && record.sdkToken.equals(SdkContext.getRuntimeConfig().getDisplayConfig().version) && System.currentTimeMillis() <= record.timestamp) {

        } else if (!SdkContext.getRuntimeConfig().getDisplayConfig().domains.isEmpty()) {
            // The thread runs in the background, so this method returns as soon as it starts.
            SpeedTestThread speedTest = new SpeedTestThread(SdkContext.getInstance().getGameId(), SdkContext.getRuntimeConfig().getDisplayConfig());
            speedTest.start();
        }
    }

    @Override
    public final void exec(final FlowCallback callback) {
        AlerterLog.debug("init start");
        AccountRecord record = StoreManager.getInstance().loadAuthInfo();
        // Only a non-empty stored user id replaces the host; otherwise the host keeps its current
        // value.
        if (record != null && !TextUtils.isEmpty(record.userId)) {
            SdkContext.getSettings().host = record.userId;
        }

        // When a config is already in the session state, no request is made and the flow finishes
        // synchronously.
        if (!SdkContext.getRuntimeConfig().hasConfig()) {
            (new GameConfigRequest()).fetchAsync(new ResultCallback() {

                @Override
                public final void onSuccess(Object result) {
                    GameConfig config = (GameConfig) result;
                    SdkContext sdkContext = SdkContext.getInstance();
                    // Logger debug mode always follows the new config, while the SDK debug flag
                    // changes only under the condition below.
                    Logger.setDebugMode(config.debugMode);
                    SessionState state = SdkContext.getRuntimeConfig();
                    boolean applyDebug;
                    // This reads the previous config and visibility, so it must run before they
                    // are replaced further down. Because && binds tighter than ||, it is true with
                    // no earlier config, or when the session was visible and the earlier config
                    // had bind guide enabled.
                    if (state.gameConfig == null || state.visible && state.gameConfig.bindGuideEnabled) {
                        applyDebug = true;
                    } else {
                        applyDebug = false;
                    }

                    if (applyDebug) {
                        sdkContext.debugEnabled = config.debugMode;
                    }

                    SessionState newState = SdkContext.getRuntimeConfig();
                    newState.gameConfig = config;
                    // A non-null result always marks the session visible.
                    newState.visible = config != null;
                    SdkContext.getSettings().setFirstOpen(false);
                    // startSpeedTest reads the runtime config, so it is called only after the new
                    // config is stored.
                    AppInitNode.startSpeedTest();
                    callback.onFinish(AppInitNode.this, FlowResult.success(config));
                }

                @Override
                public final void onError(int code, final ApiError error) {
                    Context context = AppInitNode.this.activity;
                    boolean connected = false;
                    if (context != null) {
                        // "connectivity" is the standard connectivity service name.
                        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
                        if (connectivity != null) {
                            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                            // The network counts as connected only if it is both available and
                            // connected. A null context, service or network leaves it unconnected,
                            // so stored auth and host are kept.
                            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                                connected = true;
                            }
                        }
                    }

                    // With a working network the failure is not a connectivity issue: drop stored auth and fall back to the default host.
                    if (connected) {
                        SdkContext sdkContext = SdkContext.getInstance();
                        StoreManager.getInstance().clearAuth();
                        SdkSettings settings = sdkContext.settings;
                        settings.host = settings.defaultHost;
                    }

                    // The flow stays paused while the alert is showing, because the failure is
                    // reported from its dismiss listener.
                    Alerter.Builder
                            .fromApiError(AppInitNode.this.activity, error, new Alerter.DismissListener() {
                                @Override
                                public final void onDismiss() {
                                    callback.onFinish(AppInitNode.this, FlowResult.failure(error));
                                }
                            })
                            .build();
                }
            });
        } else {
            callback.onFinish(this, FlowResult.success(SdkContext.getRuntimeConfig().gameConfig));
        }

    }
}
