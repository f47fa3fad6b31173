package com.elravo.game.ui.scene;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.game.GameUtils;
import com.elravo.game.app.SdkContext;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;

/**
 * Base for one screen shown inside a SceneFragment; lifecycle hooks are empty so subclasses
 * override only what they need.
 */
public abstract class SceneBase {
    public MenuItem info;

    public SceneInfo config;
    public ContentManager manager;
    public Activity activity;
    protected String sceneKey;

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onShow() {
    }

    public abstract View onCreateView(ViewGroup parent);

    /**
     * Builds a scene by class name, which needs a public no-argument constructor. Any failure,
     * including a class that is not a SceneBase, is logged and gives null.
     */
    public static SceneBase create(Activity activity, ContentManager contentManager, String className) {
        try {
            Class<SceneBase> clazz = (Class<SceneBase>) Class.forName(className);
            SceneBase obj = clazz.newInstance();
            obj.activity = activity;
            obj.manager = contentManager;
            obj.sceneKey = SdkContext.getInstance().getGameId();
            // Locale is applied before the scene builds its view.
            GameUtils.applyLocale(activity);
            return obj;
        } catch (Exception e) {
            AlerterLog.logException(e);
            return null;
        }
    }

    public final void showToast(String message) {
        Alerter.Builder.toast(this.activity, message).build();
    }
}
