/*
 * On the UI thread, reports login completion with the stored code, then tells SdkMgr the game
 * login succeeded.
 */
package com.elravo.sdk.base;

class LoginSuccessTask implements Runnable {
    final ClientSauthCallback callback;
    LoginSuccessTask(ClientSauthCallback cb) {
        callback = cb;
    }
    @Override
    public void run() {
        callback.base.notifyLoginDone(callback.code);

        SdkMgr.getInst().ntGameLoginSuccess();
    }
}
