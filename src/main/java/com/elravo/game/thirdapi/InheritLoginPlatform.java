/*
 * Login provider that succeeds at once. It calls only the string form of onSuccess, with a null
 * profile, and never the key-value list form.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;

import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;

public final class InheritLoginPlatform extends BaseLoginPlatform {

    public InheritLoginPlatform(FlowScene flow) {
        super(flow);
    }

    @Override
    public String getName(Activity activity) {
        return activity.getString(R.string.noah_game__inherit);
    }

    @Override
    public void login(Activity activity, LoginCallback2 callback) {
        callback.onSuccess((String) null);
    }
}
