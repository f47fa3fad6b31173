/*
 * Shows the real-name verification dialog for a given verify token and turns the dialog's outcome
 * into the flow result. exec sets the real-name layout, creates a ContentManager whose listener
 * reacts only to ErrorResult events, and then shows a scene of type 12 built from the token. An
 * ErrorResult that has a payload counts as success; without one, its error becomes the failure.
 */
package com.elravo.game.flows.realname;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.game.R;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.ViewNode;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.scene.ContentListener;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.ui.realname.RealNameDialogs;
import com.elravo.game.ui.realname.RealNameInfo;

/**
 * Shows the real-name verification dialog.
 */

public final class RealNameVerifyNode extends ViewNode {
	/**
	 * Set at construction and passed unchanged to the dialog factory when exec runs.
	 */
	private String verifyToken;

	public RealNameVerifyNode(FragmentActivity activity, LifeCycleManager manager, FlowScene scene,
			String verifyToken) {
		super(activity, manager, scene);
		this.verifyToken = verifyToken;
	}

	/**
	 * Writes launch type 5 (RealNameFlow) and the scene code under "secne". The same intent is returned.
	 */
	public static Intent putRealNameExtras(Intent intent, FlowScene scene) {
		intent.putExtra("launch_type", 5);
		intent.putExtra("secne", scene.code);

		return intent;
	}

	@Override
	public final void exec(final FlowCallback callback) {
		activity.setContentView(R.layout.noah_game__realname);

		panel = new ContentManager(activity, scene);
		panel.listener = new ContentListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onEvent(SceneResult event) {
				// Only ErrorResult events end the node; other event kinds and the remaining
				// listener methods are ignored, so the callback fires once for each ErrorResult
				// received.
				if (event instanceof SceneResult.ErrorResult) {
					SceneResult.ErrorResult result = (SceneResult.ErrorResult) event;
					if (result.hasPayload) {
						if (callback != null) {
							callback.onFinish(RealNameVerifyNode.this, FlowResult.success(result.payload));
						}
					} else {
						if (callback != null) {
							callback.onFinish(RealNameVerifyNode.this, FlowResult.failure(result.error));
						}
					}
				}
			}

			@Override
			public void onAction(FlowScene scene, String account, LoginType type) {
			}

			@Override
			public void onResult(UserAccountInfo info) {
			}

			@Override
			public void onError(ApiError err) {
			}
		};

		// The scene is read back from the panel, and this local hides the node's scene field for
		// the rest of the method.
		FlowScene scene = panel.getSceneType();
		String token = verifyToken;
		SceneInfo item = new SceneInfo(12,
				RealNameDialogs.createDialog("rn_verify", "", token));
		// The result holder uses the same type 12 and "rn_verify" key as the dialog above.
		item.result = new RealNameInfo(scene, 12, "rn_verify");
		panel.show(item);
	}
}
