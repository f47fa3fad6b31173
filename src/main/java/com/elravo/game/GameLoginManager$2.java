package com.elravo.game;

/**
 * Adapts a LoginCallback to a RefreshCallback. A null refresh callback turns every event into a
 * no-op.
 */
final class  GameLoginManager$2 implements LoginCallback {
    final GameLoginManager this$0;
    final RefreshCallback val$refreshCallback;

    GameLoginManager$2(GameLoginManager gameLoginManager, RefreshCallback refreshCallback) {
        this.this$0 = gameLoginManager;
        this.val$refreshCallback = refreshCallback;
    }

    @Override
    public final void onFailure(int n, String string2, int n2) {
        if (this.val$refreshCallback != null) {
            this.val$refreshCallback.onFailure();
        }
    }

    @Override
    public final void onLogout() {
        if (this.val$refreshCallback != null) {
            this.val$refreshCallback.onLogout();
        }
    }

    @Override
    public final void onSuccess(User user) {
        if (this.val$refreshCallback != null) {
            this.val$refreshCallback.onSuccess(user);
        }
    }

    /**
     * Real-name changes and dialog finishes have no RefreshCallback counterpart.
     */
    @Override
    public final void onRealNameChanged(int n) {
    }

    @Override
    public final void onDialogFinish(User user) {
    }
}
