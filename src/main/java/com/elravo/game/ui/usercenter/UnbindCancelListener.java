/*
 * Cancel button of the unbind confirm dialog. Its onClick is empty, so no request is sent and the
 * panel stays as it was.
 */
package com.elravo.game.ui.usercenter;

import android.content.DialogInterface;

final class UnbindCancelListener implements DialogInterface.OnClickListener {

    final LoginPanel panel;

    UnbindCancelListener(LoginPanel loginpanel) {
        this.panel = loginpanel;
    }

    /**
     * Empty handler: this dialog button starts no action of its own.
     */
    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
