/*
 * Requests the real-name guide info and ends the flow node with the outcome. An API error with
 * code 4002 is still reported as success, with the error object as the payload, so later steps
 * have to check the payload type; any other error is reported as a failure.
 */
package com.elravo.game.flows.realname;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.realname.RealnameGuideInfo;
import com.elravo.game.api.realname.RealnameGuideRequest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;

/** Uses to query the real name info guide. */
public final class AccountInfoNode extends Node<FlowScene> {
	public AccountInfoNode(LifeCycleManager manager, FlowScene scene) {
		super(manager, scene);
	}

	@Override
	public final void exec(final FlowCallback callback) {
		new RealnameGuideRequest().fetchAsync(new ResultCallback<RealnameGuideInfo>() {
			@Override
			public final void onSuccess(RealnameGuideInfo data) {
				// The guide info is written to the runtime config's authHandler only inside this
				// callback check, so with a null callback nothing is stored.
				if (callback != null) {
					SdkContext.getRuntimeConfig().authHandler = data;
					callback.onFinish(AccountInfoNode.this, FlowResult.success(data));
				}
			}

			@Override
			public final void onError(int code, ApiError error) {
				if (error.getApiCode() == 4002) {
					if (callback != null) {
						callback.onFinish(AccountInfoNode.this, FlowResult.success(error));
					}

					return;
				}

				if (callback != null) {
					callback.onFinish(AccountInfoNode.this, FlowResult.failure(error));
				}
			}
		});
	}
}
