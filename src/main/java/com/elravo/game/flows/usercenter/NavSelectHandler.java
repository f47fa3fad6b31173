/*
 * Handles the selection of one sidebar entry in the user center. canHandle shows the entry's
 * scene, highlights the tapped row and records the nav type on the node, while handle removes the
 * highlight from the row being left.
 */
package com.elravo.game.flows.usercenter;

import com.elravo.game.ui.scene.SceneInfo;

public final class NavSelectHandler implements SceneInfo.SceneActionHandler {
	private final String navType;
	private final SceneInfo sceneInfo;
	private final UserCenterNode userCenter;

	public NavSelectHandler(UserCenterNode userCenter, SceneInfo sceneInfo, String navType) {
		this.userCenter = userCenter;
		this.sceneInfo = sceneInfo;
		this.navType = navType;
	}

	@Override
	public boolean canHandle(int index) {
		// If the panel refuses the scene, no row is highlighted, navType is unchanged, and the
		// adapter keeps its current selection.
		if (!userCenter.panel.show(sceneInfo)) {
			return false;
		}

		UserCenterNode.NavItemHolder holder = (UserCenterNode.NavItemHolder) userCenter.navList.findViewHolderForAdapterPosition(index);
		if (holder != null) {
			holder.setActive(true);
		}
		userCenter.navType = navType;

		return true;
	}

	@Override
	public void handle(int index) {
		UserCenterNode.NavItemHolder holder = (UserCenterNode.NavItemHolder) userCenter.navList.findViewHolderForAdapterPosition(index);
		if (holder != null) {
			holder.setActive(false);
		}
	}
}
