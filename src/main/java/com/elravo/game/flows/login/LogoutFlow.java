package com.elravo.game.flows.login;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.store.StoreManager;

/**
 * 注销流程
 */
public final class LogoutFlow extends Node<FlowScene> {

    public LogoutFlow(FlowScene scene) {
        super(new LifeCycleManager(), scene);
    }

    @Override
    public void exec(FlowCallback callback) {
        SdkContext.getRuntimeConfig().user = null;
        StoreManager.getInstance().loadLastAccount();
        SdkContext.getRuntimeConfig().enabled.set(false);
        if (null != callback) {
            callback.onFinish(this, FlowResult.failure(new ApiError(10005, "")));
        }
    }
}
