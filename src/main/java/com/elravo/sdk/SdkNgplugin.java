/*
 * Secondary channel that configures PluginManager. init sets a server flag chosen from the main
 * channel name, and extendFunc passes "updateConfig" commands through. Login, order and the other
 * account calls do nothing, and the identity getters return null.
 */
package com.elravo.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.sdk.base.OnFinishInitListener;
import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;
import com.elravo.sdk.ngplugin.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgplugin extends SdkBase {

    private static final String CHANNEL = "channel_ngplugin";
    private static final String TAG = "SdkNgplugin";

    public SdkNgplugin(Context context) {
        super(context);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        String channel = SdkMgr.getInst().getChannel();
        // The flag defaults to "1". Only a main channel of exactly "noahgame" sets "0", so
        // "noahgame_global", any other name or an empty channel all give "1".
        String isOverSea = "1";
        if (!TextUtils.isEmpty(channel)) {
            if (channel.equals("noahgame")) {
                isOverSea = "0";
            } else if (channel.equals("noahgame_global")) {
                isOverSea = "1";
            }
        }
        PluginManager.setTextServerFlag(isOverSea);
        UniSdkUtils.d(TAG, "设置NgPlugin对应的服务域名的标志位为: " + isOverSea);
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
            // The whole parsed object, "methodId" included, is handed over, and other method ids
            // are ignored. Parse errors and null pointer exceptions are logged at debug level and
            // swallowed.
            if ("updateConfig".equals(methodId)) {
                PluginManager.updateConfig(params);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        } catch (NullPointerException e) {
            UniSdkUtils.d(TAG, "extendFunc NullPointerException:" + e.getMessage());
        }
    }
}
