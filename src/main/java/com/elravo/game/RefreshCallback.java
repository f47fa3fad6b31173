/*
 * Result of NoahGameSDK.refresh, fed by an adapter over the login events.
 */
package com.elravo.game;

public interface RefreshCallback {
    void onSuccess(User user);
    void onFailure();
    void onLogout();
}
