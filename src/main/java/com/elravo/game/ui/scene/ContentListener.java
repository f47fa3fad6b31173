/*
 * Callbacks through which scenes report start, stop, actions, errors, account results and events;
 * ContentManager implements them and forwards each one to its own listener.
 */
package com.elravo.game.ui.scene;

import com.elravo.core.model.ApiError;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;

public interface ContentListener {
    void onStart();

    void onStop();

    void onAction(FlowScene scene, String action, LoginType loginType);

    void onError(ApiError error);

    void onResult(UserAccountInfo userInfo);

    void onEvent(SceneResult event);
}
