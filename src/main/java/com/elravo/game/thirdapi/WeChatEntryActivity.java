/*
 * Activity that receives WeChat's auth response. onCreate passes its intent to the WeChat API,
 * which reports back through onReq or onResp. onResp accepts the response only if its state
 * matches a time-based hash from WechatLoginChannel.StateEncoder. It then forwards the code or
 * error to the shared CallbackRelay. onCreate always ends by calling finish.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.WindowUtils;

import java.util.Date;

public class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            WindowUtils.applyImmersiveMode(getWindow());
        } catch (Throwable ignore) {
        }

        try {
            // Uses the app id held by the relay singleton.
            wxApi = WXAPIFactory.createWXAPI(this, WechatLoginChannel.CallbackRelay.SingletonHolder.INSTANCE.appId, false);
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            // A failure while creating the API or handling the intent reports -1 to the relay,
            // unless the activity is already finishing.
            if (!isFinishing()) {
                WechatLoginChannel.CallbackRelay.SingletonHolder.INSTANCE.onError(-1);
                finish();
            }
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp returnValue) {
        AlerterLog.debug("onResp");
        try {
            // A response of any other type fails this cast and ends in the catch, which reports
            // -1.
            SendAuth.Resp resp = (SendAuth.Resp) returnValue;
            boolean valid = false;
            String stateValue = resp.state;
            WechatLoginChannel.StateEncoder encoder = new WechatLoginChannel.StateEncoder(this);

            // The state is accepted for the current and the previous time period
            if (stateValue != null) {
                // Time is grouped into buckets by timeUnitDivisor. With the current bucket N, a
                // state hashed for N or N-1 is accepted, so a response that crosses one bucket
                // boundary still passes and older ones fail.
                long targetDate = new Date().getTime() / WechatLoginChannel.StateEncoder.timeUnitDivisor;
                String stateInPeriod = encoder.hashWithPackage(String.valueOf(targetDate - 1));
                String stateCurrent = encoder.hashWithPackage(String.valueOf(targetDate));
                if (stateValue.equals(stateInPeriod) || stateValue.equals(stateCurrent)) {
                    valid = true;
                }
            }

            // A missing or mismatched state is reported as -1.
            if (!valid) {
                if (!isFinishing()) {
                    WechatLoginChannel.CallbackRelay.SingletonHolder.INSTANCE.onError(-1);
                    finish();
                }
                return;
            }

            // On ERR_OK the WeChat auth code goes to the relay; any other error code is passed on
            // unchanged.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                finish();
                WechatLoginChannel.CallbackRelay.SingletonHolder.INSTANCE.onSuccess(resp.code);
            } else {
                finish();
                WechatLoginChannel.CallbackRelay.SingletonHolder.INSTANCE.onError(resp.errCode);
            }
        } catch (Exception e) {
            AlerterLog.logException(e);
            WechatLoginChannel.CallbackRelay.SingletonHolder.INSTANCE.onError(-1);
            finish();
        }
    }
}
