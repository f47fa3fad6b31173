/*
 * Bridges BindAdapter row taps to LoginPanel. A bind tap starts a bind for the row's channel. An
 * unbind tap either shows a bind item built from the panel's config title, for NOAH, or asks the
 * panel to confirm unbinding.
 */
package com.elravo.game.ui.usercenter;

import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.login.BindAdapter;

/**
 * Forwards bind and unbind taps from the bind list to the owning LoginPanel.
 */
final class BindListCallback implements BindAdapter.BindCallback2 {

    final LoginPanel panel;

    BindListCallback(LoginPanel loginpanel) {
        this.panel = loginpanel;
    }

    @Override
    public final void bindItem(ChannelEntry<ChannelEntry.ButtonState> channelentry) {
        // Only the row's channel is passed on; the button state in the entry is not consulted.
        LoginPanel.bindChannel(panel, channelentry.channel);
    }

    @Override
    public final void unbindItem(ChannelEntry<ChannelEntry.ButtonState> channelentry) {
        // The NOAH channel is never unbound here; a bind item built from the panel title goes to
        // the manager instead.
        if (com.elravo.game.flows.bean.LoginType.NOAH == channelentry.channel) {
            panel.manager.show(PlatformItemFactory.createBindItem(panel.config.title, panel.config.title));
            return;
        } else {
            LoginPanel.confirmUnbind(panel, channelentry.channel);
            return;
        }
    }
}
