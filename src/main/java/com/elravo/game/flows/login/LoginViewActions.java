/*
 * Connects the login panel of a LoginPageNode to the login work. onStart hides an icon and starts
 * a channel login whose outcome arrives in SdkLoginCallback. onAction opens a sub-scene or starts
 * a LoginFlowNode handled by LoginStepCallback. onResult and onError turn panel outcomes into a
 * FlowResult for the outer callback. All three helper classes share the flow's activity, panel and
 * errorCode through this object.
 */
package com.elravo.game.flows.login;

import android.view.View;
import android.widget.ImageView;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.model.ApiError;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameLoginManager;
import com.elravo.game.R;
import com.elravo.game.User;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.scene.ContentListener;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.ui.login2.LoginItemFactory;
import com.elravo.game.widgets.AlerterLog;

/**
 * Panel listener for the home scene. QUICK_LOGIN and MORE open sub-scenes 103 and 102. Any other
 * type runs a LoginFlowNode.
 */
final class LoginViewActions implements ContentListener {
    /**
     * LoginStepCallback writes errorCode here, and SdkLoginCallback reads activity through it.
     */
    final LoginPageNode flow;
    /**
     * May be null; every invocation in these classes checks for null first.
     */
    final FlowCallback callback;

    LoginViewActions(LoginPageNode flow, FlowCallback callback) {
        this.flow = flow;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        // UI work is skipped when the activity is missing or finishing. SdkLoginCallback shows the
        // icon again in each callback except onRealNameChanged.
        if (null != flow.activity
                && !flow.activity.isFinishing()) {
            ImageView detailsView = flow.activity.findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon_agetips));
            if (null != detailsView) {
                detailsView.setVisibility(View.GONE);
            }
        }
        try {
            // "restore_account" is passed as is to channelLogin2.
            GameLoginManager.getInstance().channelLogin2(flow.activity, "restore_account", new SdkLoginCallback(this));
        } catch (Exception e) {
            AlerterLog.logException(e);
        }
    }

    @Override
    public void onError(ApiError error) {
        if (null != callback) {
            // The code comes from flow.errorCode, not from the incoming error; only the reason is
            // kept. If LoginStepCallback last stored 7, the failure carries code 7 with this
            // error's reason.
            callback.onFinish(flow, FlowResult.failure(new ApiError(flow.errorCode, error.getReason())));
        }
    }

    @Override
    public void onResult(UserAccountInfo userAccountInfo) {
        if (null != callback) {
            // Builds a User from the account info, using the channel type's code and
            // LoginType.toCodeArray for the bound account types.
            callback.onFinish(flow, FlowResult.success(new User(userAccountInfo.userId, userAccountInfo.loginToken, userAccountInfo.channelType.code, userAccountInfo.sessionData, userAccountInfo.securityEmail, userAccountInfo.minorStatus, LoginType.toCodeArray(userAccountInfo.boundAccountTypes))));
        }
    }

    @Override
    public void onAction(final FlowScene scene,
                         final String accountName,
                         final LoginType loginType) {
        if (loginType == LoginType.QUICK_LOGIN) {
            SceneInfo sceneInfo = new SceneInfo(103, LoginItemFactory.createChannelItem(103, "login_quick", "login_home", null));
            // Cleared so the sub-scene starts with no carried-over result.
            sceneInfo.result = null;
            flow.panel.show(sceneInfo);
        } else if (loginType == LoginType.MORE) {
            SceneInfo sceneInfo = new SceneInfo(102, LoginItemFactory.createChannelItem(102, "login_more", "login_home", null));
            sceneInfo.result = null;
            flow.panel.show(sceneInfo);
        } else {
            // Same setup as LoginPageNode.startLoginFlow, but failures go through LoginStepCallback,
            // which can call handleLoginError.
            LoginFlowNode login2 = new LoginFlowNode(flow.activity, flow.getLifeCycleManager(), scene, accountName, loginType);
            // The new flow gets this node's panel as its loginView.
            login2.loginView = flow.panel;
            login2.start(new LoginStepCallback(this, loginType, scene, accountName));
        }
    }

    /**
     * Scene results are ignored here.
     */
    @Override
    public void onEvent(SceneResult result) {

    }

    @Override
    public void onStop() {
        // The panel is refreshed when the listener stops.
        flow.panel.refresh();
    }
}
