/*
 * Handles a tap on a login channel button of the switch-account page by passing the chosen channel
 * to the page's scene manager under the switch-account flow.
 */
package com.elravo.game.ui.usercenter;

import android.app.Activity;

import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.CallbackRegistry;
import com.elravo.game.ui.login.ChannelAdapter2;

/**
 * （切号页）点击渠道按钮的监听器
 */
final class ChannelClickListener implements ChannelAdapter2.OnChannelClickListener {
    final SwitchAccountPage outer;

    /**
     * @param m 外围类
     */
    ChannelClickListener(SwitchAccountPage m) {
        outer = m;
    }

    @Override
    public void onChannelClick(LoginType channelType) {
        Activity activity = outer.activity;
        new CallbackRegistry.SessionParcel(SwitchAccountPage.switchFlow);
        // The key argument is null here; only the channel type is handed over with the flow.
        outer.manager.onAction(SwitchAccountPage.switchFlow, null, channelType);
    }
}
