package com.elravo.game.ui.usercenter;

import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.login.BindAdapter;

/**
 * Same routing as the other bind-list callback: each tap is forwarded to the owning LoginPanel.
 */
final class LoginPanel$3 implements BindAdapter.BindCallback2 {

    final LoginPanel this$0;

    LoginPanel$3(LoginPanel loginpanel) {
        this.this$0 = loginpanel;
    }

    @Override
    public final void bindItem(ChannelEntry<ChannelEntry.ButtonState> channelentry) {
        LoginPanel.access$6300(this$0, channelentry.channel);
    }

    @Override
    public final void unbindItem(ChannelEntry<ChannelEntry.ButtonState> channelentry) {
        // NOAH gets a bind item from the panel title; every other channel goes through the panel's
        // unbind path.
        if (com.elravo.game.flows.bean.LoginType.NOAH == channelentry.channel) {
            this$0.manager.show(PlatformItemFactory.createBindItem(this$0.config.title, this$0.config.title));
            return;
        } else {
            LoginPanel.access$6500(this$0, channelentry.channel);
            return;
        }
    }
}
