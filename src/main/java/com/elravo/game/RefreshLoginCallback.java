/*
 * Lets a token refresh reuse the login callback shape by passing success, failure and logout on to
 * a RefreshCallback.
 */
package com.elravo.game;

/**
 * Adapts a LoginCallback to a RefreshCallback. A null refresh callback turns every event into a
 * no-op.
 */
final class  RefreshLoginCallback implements LoginCallback {
    final GameLoginManager manager;
    final RefreshCallback refreshCallback;

    RefreshLoginCallback(GameLoginManager gameLoginManager, RefreshCallback refreshCallback) {
        this.manager = gameLoginManager;
        this.refreshCallback = refreshCallback;
    }

    @Override
    public final void onFailure(int code, String message, int type) {
        // The refresh callback's onFailure takes no arguments, so code, message and type are all
        // dropped here.
        if (this.refreshCallback != null) {
            this.refreshCallback.onFailure();
        }
    }

    @Override
    public final void onLogout() {
        if (this.refreshCallback != null) {
            this.refreshCallback.onLogout();
        }
    }

    @Override
    public final void onSuccess(User user) {
        // Each method checks for null separately because the callback may be null from
        // construction onward.
        if (this.refreshCallback != null) {
            this.refreshCallback.onSuccess(user);
        }
    }

    /**
     * Real-name changes and dialog finishes have no RefreshCallback counterpart.
     */
    @Override
    public final void onRealNameChanged(int type) {
    }

    @Override
    public final void onDialogFinish(User user) {
    }
}
