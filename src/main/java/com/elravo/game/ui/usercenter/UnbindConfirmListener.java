/*
 * Runs when the user confirms unbinding. It sends UnbindAccountRequest with the panel user's uid,
 * token and the type's code. On success it updates the cached bindings and redraws the panel.
 * Errors split three ways: logout errors go to the scene manager, errors with a reason show a
 * dialog, and the rest are silent.
 */
package com.elravo.game.ui.usercenter;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.elravo.core.model.ApiError;
import com.elravo.game.R;
import com.elravo.game.api.AccountBindings;
import com.elravo.game.api.LoginOption;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.UnbindAccountRequest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.widgets.Alerter.Builder;
import com.elravo.game.widgets.Alerter.DismissListener;

/**
 * Confirm handler for unbinding: sends an unbind request for the captured login type with the
 * panel user's uid and token.
 */
final class UnbindConfirmListener implements DialogInterface.OnClickListener {

    final LoginPanel panel;
    /**
     * Captured when the dialog is built, so the confirm acts on the row that was tapped even if
     * the list has been rebuilt since.
     */
    final LoginType loginType;

    UnbindConfirmListener(LoginPanel loginpanel, LoginType logintype) {
        this.panel = loginpanel;
        this.loginType = logintype;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        (new UnbindAccountRequest(panel.userInfo.uid, panel.userInfo.token, loginType.code)).fetchAsync(new ResultCallback() {

            @Override
            public final void onError(int j, ApiError apierror) {
                // Logout errors go to the manager. Other errors show a dialog only when they carry
                // a reason; otherwise they are dropped without feedback.
                if (apierror != null && apierror.isLogout()) {
                    // The manager decides what a logout error leads to; no unbind state is changed
                    // here.
                    panel.manager.onError(apierror);
                    return;
                }
                if (apierror == null || TextUtils.isEmpty(apierror.getReason())) {
                    return;
                } else {
                    // The dismiss listener is empty, so closing the error dialog leaves the page
                    // unchanged.
                    Builder.fromApiError(panel.activity, apierror, new DismissListener() {

                        @Override
                        public final void onDismiss() {
                        }
                    }).build();
                    return;
                }
            }

            @Override
            public final void onSuccess(Object result) {
                LoginOption option = (LoginOption) result;
                Builder.toast(panel.activity, panel.activity.getString(R.string.noah_game__unbind_success)).build();
                SdkContext.getRuntimeConfig().setReady(true);
                // The server's type list replaces the local one. The unbound type is removed from
                // both binding collections and saved before the view is redrawn.
                panel.userInfo.availableTypes = option.loginTypes;
                AccountBindings bindings = SdkContext.getRuntimeConfig().getResponse(panel.userInfo.uid);
                bindings.bindingsByType.remove(loginType);
                bindings.boundTypes.remove(loginType);
                // Saved back under the same uid, so the next refreshView, here or after the page
                // reopens, builds this channel's row as unbound.
                SdkContext.getRuntimeConfig().putResponse(panel.userInfo.uid, bindings);
                // The redraw comes after the cache update, so the tapped row now shows the
                // channel's default label instead of the account id.
                panel.refreshView();
            }
        });
    }
}
