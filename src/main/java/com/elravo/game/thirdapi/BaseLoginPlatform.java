/*
 * Shared base for login providers: it keeps the flow scene passed at construction and a lifecycle
 * listener that a login may install. The default sign-out only runs its callback.
 */
package com.elravo.game.thirdapi;

import android.app.Activity;

import com.elravo.core.life.LifeCycleListener;
import com.elravo.game.flows.FlowScene;

public abstract class BaseLoginPlatform implements LoginPlatform {

    protected FlowScene flow;
    public LifeCycleListener lifeCycleListener;

    public BaseLoginPlatform(FlowScene flow) {
        this.flow = flow;
    }

    public void signOut(Activity activity, Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
