/*
 * Bundles the activity, login type and message for a dialog; activity and login type are fixed at
 * construction, while message can be reassigned later.
 */
package com.elravo.game.ui.dialog;

import android.app.Activity;

import com.elravo.game.flows.bean.LoginType;

public final class DialogRequest {
    public final Activity activity;
    public final LoginType loginType;
    public String message;

    public DialogRequest(Activity activity, LoginType loginType, String message) {
        this.activity = activity;
        this.loginType = loginType;
        this.message = message;
    }

}
