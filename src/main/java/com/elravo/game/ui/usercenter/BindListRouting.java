/*
 * Routes BindAdapter taps into LoginPanel's static helpers. Binding always goes through
 * bindChannel, and unbinding branches on whether the row's channel is NOAH.
 */
package com.elravo.game.ui.usercenter;

import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.login.BindAdapter;

/**
 * Same routing as the other bind-list callback: each tap is forwarded to the owning LoginPanel.
 */
final class BindListRouting implements BindAdapter.BindCallback2 {

    final LoginPanel panel;

    BindListRouting(LoginPanel loginpanel) {
        this.panel = loginpanel;
    }

    @Override
    public final void bindItem(ChannelEntry<ChannelEntry.ButtonState> channelentry) {
        LoginPanel.bindChannel(panel, channelentry.channel);
    }

    @Override
    public final void unbindItem(ChannelEntry<ChannelEntry.ButtonState> channelentry) {
        // NOAH gets a bind item from the panel title; every other channel goes through the panel's
        // unbind path.
        if (com.elravo.game.flows.bean.LoginType.NOAH == channelentry.channel) {
            // createBindItem receives config.title for both of its arguments.
            panel.manager.show(PlatformItemFactory.createBindItem(panel.config.title, panel.config.title));
            return;
        } else {
            LoginPanel.confirmUnbind(panel, channelentry.channel);
            return;
        }
    }
}
