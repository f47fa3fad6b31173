/*
 * Loads the stored account and fetches the user center tab list for it. It ends the flow node with
 * the UiItemList on success or with the API error on failure, and it skips both when no callback
 * was supplied.
 */
package com.elravo.game.flows.usercenter;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.UiItemList;
import com.elravo.game.api.UserCenterTabRequest;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.store.StoreManager;
import com.elravo.game.widgets.AlerterLog;

/** Initializes user center info. */
public final class UserCenterInitNode extends Node<FlowScene> {
	public UserCenterInitNode(LifeCycleManager manager, FlowScene scene) {
		super(manager, scene);
	}

	@Override
	public final void exec(final FlowCallback callback) {
		AlerterLog.debug("InitUserCenterNode start");
		// The loaded account is handed to the request without a null check.
		LoginInfo loginInfo = StoreManager.getInstance().loadAccount();
		new UserCenterTabRequest(loginInfo).fetchAsync(new ResultCallback<UiItemList>() {
			@Override
			public final void onSuccess(UiItemList data) {
				if (callback != null) {
					callback.onFinish(UserCenterInitNode.this, FlowResult.success(data));
				}
			}

			@Override
			public final void onError(int code, ApiError error) {
				// The numeric code from onError is dropped; only the ApiError reaches the flow.
				if (callback != null) {
					callback.onFinish(UserCenterInitNode.this, FlowResult.failure(error));
				}
			}
		});
	}
}
