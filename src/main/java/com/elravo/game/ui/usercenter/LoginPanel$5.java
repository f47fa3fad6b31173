package com.elravo.game.ui.usercenter;

import android.content.DialogInterface;

final class LoginPanel$5 implements DialogInterface.OnClickListener {

    final LoginPanel this$0;

    LoginPanel$5(LoginPanel loginpanel) {
        this.this$0 = loginpanel;
    }

    /**
     * Empty handler: this dialog button starts no action of its own.
     */
    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
