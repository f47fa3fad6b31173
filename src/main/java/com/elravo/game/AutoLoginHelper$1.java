package com.elravo.game;

/**
 * Adapts a LoginCallback to a BindCallback. The bind callback is not null-checked.
 */
final class AutoLoginHelper$1 implements LoginCallback {
    final AutoLoginHelper this$0;
    final BindCallback    val$bindCallback;


    AutoLoginHelper$1(AutoLoginHelper autoLoginHelper, BindCallback bindCallback) {
        super();
        this.this$0 = autoLoginHelper;
        this.val$bindCallback = bindCallback;
    }

    @Override
    public final void onLogout() {
        this.val$bindCallback.onUserLogout();
    }

    @Override
    public final void onFailure(int n, String string2, int n2) {
        // The third failure argument has no BindCallback counterpart and is dropped.
        this.val$bindCallback.onFailure(n, string2);
    }

    @Override
    public final void onSuccess(User user) {
        this.val$bindCallback.onBindSuccess(user);
    }

    /**
     * Dialog and real-name events are ignored.
     */
    @Override
    public final void onDialogFinish(User user) {
    }

    @Override
    public final void onRealNameChanged(int n) {
    }
}
