/*
 * Lets flow steps receive the auto-login answer as a generic success token.
 */
package com.elravo.game;

/**
 * The step listener shouldAutoLogin hands to AutoLoginFlow, which answers through
 * CheckAutoLoginCallback: a yes arrives as a non-null token, a no as a null one.
 */
public abstract class FlowStepListener implements CheckAutoLoginCallback {

    public abstract void onSuccess(Object token);

    public abstract void onFail(int errCode, String errMsg, Throwable throwable);

    @Override
    public void shouldAutoLogin(boolean isAutoLogin) {
        // Boolean.TRUE is used only as a non-null marker. This path never calls onFail.
        onSuccess(isAutoLogin ? Boolean.TRUE : null);
    }
}
