/*
 * Wraps a CheckAutoLoginCallback so the auto-login decision can be passed on from AutoLoginHelper
 * to the caller's callback.
 */
package com.elravo.game;

/**
 * Passes the shouldAutoLogin decision through unchanged. The wrapped callback must not be null.
 */
final class  CheckAutoLoginForwarder implements CheckAutoLoginCallback {
    final AutoLoginHelper helper;
    final         CheckAutoLoginCallback callback;
    CheckAutoLoginForwarder(AutoLoginHelper autoLoginHelper, CheckAutoLoginCallback callback) {
        super();
        this.helper = autoLoginHelper;
        this.callback = callback;
    }

    @Override
    public final void shouldAutoLogin(boolean autoLogin) {
        this.callback.shouldAutoLogin(autoLogin);
    }
}
