/*
 * Secondary channel that drives the floating component run by SuspensionManager. init passes it
 * the app id, app channel and device id from the main manager, plus an oversea flag and a callback
 * that sends the component's messages back into the main manager. Later extendFunc commands change
 * the locale or the server config. Configuration and window focus changes are forwarded to the
 * component after the base handling.
 */
package com.elravo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.elravo.sdk.base.OnFinishInitListener;
import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;
import com.elravo.suspension.SuspensionManager;
import com.elravo.suspension.SuspensionSendCallback;
import com.elravo.suspension.common.Config;
import com.elravo.suspension.common.GameLanguage;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkSuspensionKit extends SdkBase {

    private static final String CHANNEL = "channel_suspension";
    private static final String TAG = "SdkSuspensionKit";
    private static final String NOAH_CHANNEL = "noahgame";

    public SdkSuspensionKit(Context context) {
        super(context);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        String appId = SdkMgr.getInst().getPropStr("APPID");
        String channel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
        String udid = SdkMgr.getInst().getPropStr("UDID");
        // Defaults to "1"; only a main channel equal to NOAH_CHANNEL gives "0".
        String isOverSea = "1";
        String mainChannel = SdkMgr.getInst().getChannel();
        if (!TextUtils.isEmpty(mainChannel)) {
            if (mainChannel.equals(NOAH_CHANNEL)) {
                isOverSea = "0";
            } else if (mainChannel.equals("noahgame_global")) {
                isOverSea = "1";
            }
        }
        // The context given to the constructor must be an Activity because it is cast here; any
        // other context throws ClassCastException before finishInit is reached.
        SuspensionManager.getInstance().init((Activity) myCtx, callback, appId, channel, udid,isOverSea);
        listener.finishInit(0);
    }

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

    @Override
    public void extendFunc(String param) {
        try {
            JSONObject params = new JSONObject(param);
            String methodId = params.optString("methodId");
            UniSdkUtils.i(TAG, "extendFunc:" + methodId);
            // "setLanguage" maps the "language" value through getLanguage and applies the result's
            // language and region; an unrecognised code applies ZH_CN.
            if ("setLanguage".equals(methodId)) {
                GameLanguage gameLanguage = getLanguage(params.optString("language"));
                if (gameLanguage != null) {
                    SuspensionManager.getInstance().setLocale(gameLanguage.getLanguage(), gameLanguage.getRegion());
                }
            } else if ("updateConfig".equals(methodId)) {
                // Each missing key falls back to the current Config value, so
                // {"methodId":"updateConfig","host":"h"} changes only the URL. The locale is then
                // set again from the main manager's "LANGUAGE_CODE".
                String gameId = params.optString("gameId", Config.getInstance().getGameId());
                String url = params.optString("host", Config.getInstance().getUrl());
                String channel = params.optString("appChannel", Config.getInstance().getAppChannel());
                SuspensionManager.getInstance().updateConfig(url, gameId, channel);
                GameLanguage gameLanguage = getLanguage(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"));
                if (gameLanguage != null) {
                    SuspensionManager.getInstance().setLocale(gameLanguage.getLanguage(), gameLanguage.getRegion());
                }
            }
        } catch (JSONException e) {
            // Parse errors and null pointer exceptions are logged at debug level and swallowed, so
            // a bad command leaves the component unchanged.
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        } catch (NullPointerException e) {
            UniSdkUtils.d(TAG, "extendFunc NullPointerException:" + e.getMessage());
        }
    }
    /**
     * Maps a code to a GameLanguage by exact, case-sensitive match. Codes outside the list,
     * lower-case codes and null all yield ZH_CN, so the result is never null. Examples: "ZH_HANT"
     * gives ZH_HK and "en" gives ZH_CN.
     */
    private GameLanguage getLanguage(String language) {
        GameLanguage gameLanguage = GameLanguage.ZH_CN;
        if ("ZH_HANS".equals(language) || "ZH_CN".equals(language)) {
            gameLanguage = GameLanguage.ZH_CN;
        } else if ("ZH_HANT".equals(language) || "ZH_HK".equals(language)) {
            gameLanguage = GameLanguage.ZH_HK;
        } else if ("ZH_TW".equals(language)) {
            gameLanguage = GameLanguage.ZH_TW;
        } else if ("EN".equals(language)) {
            gameLanguage = GameLanguage.EN;
        } else if ("PT".equals(language)) {
            gameLanguage = GameLanguage.PT;
        } else if ("RU".equals(language)) {
            gameLanguage = GameLanguage.RU;
        } else if ("DE".equals(language)) {
            gameLanguage = GameLanguage.DE;
        } else if ("ES".equals(language)) {
            gameLanguage = GameLanguage.ES;
        } else if ("HI".equals(language)) {
            gameLanguage = GameLanguage.HI;
        } else if ("IN".equals(language)) {
            gameLanguage = GameLanguage.IN;
        } else if ("JA".equals(language)) {
            gameLanguage = GameLanguage.JA;
        } else if ("KO".equals(language)) {
            gameLanguage = GameLanguage.KO;
        } else if ("TH".equals(language)) {
            gameLanguage = GameLanguage.TH;
        } else if ("VI".equals(language)) {
            gameLanguage = GameLanguage.VI;
        } else if ("TR".equals(language)) {
            gameLanguage = GameLanguage.TR;
        }
        return gameLanguage;
    }

    /**
     * 注册SuspensionManager回调
     */
    private final SuspensionSendCallback callback = new SuspensionSendCallback() {
        @Override
        public void onSendMessage(JSONObject jsonObject) {
            // Each message the component sends is serialised to a string and passed to
            // SdkMgr.ntExtendFunc before it is logged.
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
            UniSdkUtils.d(TAG, "onSendMessage:" + jsonObject.toString());
        }
    };


    @Override
    public void sdkOnConfigurationChanged(Configuration newConfig) {
        // Base handling runs first, then the component receives the new configuration.
        super.sdkOnConfigurationChanged(newConfig);
        SuspensionManager.getInstance().onConfigurationChanged(newConfig);
    }


    @Override
    public void sdkOnWindowFocusChanged(boolean focusState) {
        super.sdkOnWindowFocusChanged(focusState);
        // Forwarded after the base handling so the component sees every window focus change.
        SuspensionManager.getInstance().sendFocusChange(focusState);
    }
}
