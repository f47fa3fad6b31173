/*
 * Contract for login providers: a display name and a callback-driven login.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;

public interface LoginPlatform {

    String getName(Activity activity);

    void login(Activity activity, LoginCallback2 callback);
}
