/*
 * Opens the person info panel inside the node's activity by wrapping a single MenuItem in a
 * SceneInfo and handing it to a new ContentManager. putPersonInfoExtras tags a launching intent
 * with launch type 6 and the scene's code.
 */
package com.elravo.game.flows.info;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.ViewNode;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.MenuItem;
import com.elravo.game.ui.scene.SceneInfo;

/**
 * Shows the person info panel to the user.
 */

public final class PersonInfoNode extends ViewNode {
	public PersonInfoNode(FragmentActivity activity, LifeCycleManager manager, FlowScene scene) {
		super(activity, manager, scene);
	}

	public static Intent putPersonInfoExtras(Intent intent, FlowScene scene) {
		intent.putExtra("launch_type", 6);
		// The scene code goes under the key "secne", and readers of the intent must use that key
		// exactly as spelled.
		intent.putExtra("secne", scene.code);

		return intent;
	}

	@Override
	public void exec(final FlowCallback callback) {
		panel = new ContentManager(activity, this.scene);
		SceneInfo info = new SceneInfo(0,
				new MenuItem("lvu_person_info", "", 0, "", 1,
						2, "", "", "", "", "", true)
		);
		panel.show(info);
	}
}
