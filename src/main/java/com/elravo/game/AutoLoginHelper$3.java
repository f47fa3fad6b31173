package com.elravo.game;

/**
 * Passes the shouldAutoLogin decision through unchanged. The wrapped callback must not be null.
 */
final class  AutoLoginHelper$3 implements CheckAutoLoginCallback {
    final AutoLoginHelper this$0;
    final         CheckAutoLoginCallback val$callback;
    AutoLoginHelper$3(AutoLoginHelper autoLoginHelper, CheckAutoLoginCallback callback) {
        super();
        this.this$0 = autoLoginHelper;
        this.val$callback = callback;
    }

    @Override
    public final void shouldAutoLogin(boolean n) {
        this.val$callback.shouldAutoLogin(n);
    }
}
