/*
 * Base node for a flow that shows a single page through a ContentManager. It forwards activity
 * results, back presses, orientation changes and focus changes to the panel's current scene so the
 * page can react. Each hook does nothing when no panel or scene is present.
 */
package com.elravo.game.flows;

import android.app.Activity;
import android.content.Intent;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.SceneFragment;
import com.elravo.game.widgets.AlerterLog;

/**
 * 单页面的展示流程
 */
public class ViewNode extends Node<FlowScene> {
    /**
     * Assigned outside the constructor, so every hook below checks it for null before use.
     */
    public ContentManager panel;
    public Activity activity;

    public ViewNode(Activity activity, LifeCycleManager lifeCycleManager, FlowScene scene) {
        super(lifeCycleManager, scene);
        this.activity = activity;
    }

    @Override
    public void exec(FlowCallback next) {
        // Entering the node only logs and does not call next from here.
        AlerterLog.debug("ViewNode:enter");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling runs before the current scene sees the result.
        super.onActivityResult(requestCode, resultCode, data);
        if (panel != null && panel.currentScene != null) {
            panel.currentScene.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (panel != null && panel.currentScene != null) {
            SceneFragment scene = panel.currentScene;
            if (scene.scene != null) {
                // The scene's answer decides whether the back press was consumed. With no scene,
                // returning false leaves the default handling to the caller.
                return scene.scene.onBackPressed();
            }
        }
        return false;
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        if (panel != null && panel.currentScene != null) {
            SceneFragment scene = panel.currentScene;
            if (scene.scene != null) {
                // The new orientation value is not passed on, because the scene's hook takes no
                // argument.
                scene.scene.onOrientationChanged();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (panel != null && panel.currentScene != null) {
            SceneFragment scene = panel.currentScene;
            if (scene.scene != null) {
                scene.scene.onFocusChanged(hasFocus);
            }
        }
    }

}
