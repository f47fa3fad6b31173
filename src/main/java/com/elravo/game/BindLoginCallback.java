/*
 * Lets a bind operation reuse the login callback shape by turning login events into BindCallback
 * calls. Success becomes onBindSuccess, logout becomes onUserLogout, and a failure keeps its code
 * and message.
 */
package com.elravo.game;

/**
 * Adapts a LoginCallback to a BindCallback. The bind callback is not null-checked.
 */
final class BindLoginCallback implements LoginCallback {
    final AutoLoginHelper helper;
    final BindCallback    bindCallback;


    BindLoginCallback(AutoLoginHelper autoLoginHelper, BindCallback bindCallback) {
        super();
        this.helper = autoLoginHelper;
        this.bindCallback = bindCallback;
    }

    @Override
    public final void onLogout() {
        this.bindCallback.onUserLogout();
    }

    @Override
    public final void onFailure(int code, String message, int type) {
        // The third failure argument has no BindCallback counterpart and is dropped.
        this.bindCallback.onFailure(code, message);
    }

    @Override
    public final void onSuccess(User user) {
        // The user passes through unchanged, so the bind listener receives the same object the
        // login path produced.
        this.bindCallback.onBindSuccess(user);
    }

    /**
     * Dialog and real-name events are ignored.
     */
    @Override
    public final void onDialogFinish(User user) {
    }

    @Override
    public final void onRealNameChanged(int type) {
    }
}
