/*
 * Game hook, stored by setUserProtocolCallback, for protocol confirmation and display.
 */
package com.elravo.game;

import android.app.Activity;

public interface UserProtocolCallback {

    boolean saveConfirmByUid(String uid);
    boolean showProtocol(Activity activity, boolean sdkFirstLogin);
}
