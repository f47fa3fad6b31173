/*
 * Single-method callback delivering one auto-login boolean.
 */
package com.elravo.game;

public interface CheckAutoLoginCallback {

    void shouldAutoLogin(boolean isAutoLogin);

}
