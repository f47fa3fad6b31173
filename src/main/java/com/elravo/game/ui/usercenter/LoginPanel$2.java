package com.elravo.game.ui.usercenter;

import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.login.BindAdapter;

/**
 * Forwards bind and unbind taps from the bind list to the owning LoginPanel.
 */
final class LoginPanel$2 implements BindAdapter.BindCallback2 {

    final LoginPanel this$0;

    LoginPanel$2(LoginPanel loginpanel) {
        this.this$0 = loginpanel;
    }

    @Override
    public final void bindItem(ChannelEntry<ChannelEntry.ButtonState> channelentry) {
        LoginPanel.access$6300(this$0, channelentry.channel);
    }

    @Override
    public final void unbindItem(ChannelEntry<ChannelEntry.ButtonState> channelentry) {
        // The NOAH channel is never unbound here; a bind item built from the panel title goes to
        // the manager instead.
        if (com.elravo.game.flows.bean.LoginType.NOAH == channelentry.channel) {
            this$0.manager.show(PlatformItemFactory.createBindItem(this$0.config.title, this$0.config.title));
            return;
        } else {
            LoginPanel.access$6500(this$0, channelentry.channel);
            return;
        }
    }
}
