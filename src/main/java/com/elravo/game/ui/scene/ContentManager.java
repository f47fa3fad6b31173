/*
 * Shows scenes, one SceneFragment at a time, inside the activity's content container, and relays
 * scene callbacks to an outer ContentListener. show is the entry point: it either opens the item's
 * url in an outside viewer or calls switchTo, which replaces the current fragment with a new one.
 * Each shown SceneInfo is kept in scenes under its title, which showByKey and refresh read later.
 * The activity must be a FragmentActivity, because switchTo casts it to reach the support fragment
 * manager.
 */
package com.elravo.game.ui.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elravo.core.model.ApiError;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContentManager implements ContentListener {
    /**
     * Scene configs keyed by title; switchTo stores both the outgoing and the incoming scene, so
     * any scene shown once can be found again by key.
     */
    public final HashMap<String, SceneInfo> scenes;
    public ArrayList<String> history;
    public ContentListener listener;
    public SceneInfo currentConfig;
    public SceneFragment currentScene;

    private FlowScene sceneType;
    public Activity activity;

    public ContentManager(Activity activity, FlowScene sceneType) {
        this.activity = activity;

        scenes = new HashMap<>();
        history = new ArrayList<>();

        this.sceneType = sceneType;
    }

    private synchronized void switchTo(SceneInfo scene) {
        // Asking for the scene already on screen, matched by title, only re-runs the current
        // fragment's onShow and builds nothing.
        if (scene == null || (this.currentConfig != null && this.currentConfig.title.equals(scene.title))) {
            this.currentScene.onShow();
            return;
        } else if (this.currentConfig != null && !TextUtils.isEmpty(this.currentConfig.title)) {
            this.scenes.put(this.currentConfig.title, this.currentConfig);
            // The new scene inherits the outgoing scene's extra JSON, so data gathered on one page
            // carries over to the next.
            scene.extra = this.currentConfig.extra;
        }

        GameUtils.hideKeyboard(activity);

        FragmentTransaction trans = ((FragmentActivity) this.activity).getSupportFragmentManager().beginTransaction();

        SceneFragment.SceneArguments args = new SceneFragment.SceneArguments();
        args.manager = this;
        args.config = scene;

        // A new fragment is built on every switch, so the current one is removed rather than kept
        // hidden.
        final SceneFragment nextScene = new SceneFragment().setup(args.manager, args.config);
        if (this.currentScene != null) {
            if (this.currentScene != nextScene) {
                trans.remove(this.currentScene);
            }
        }

        if (nextScene.isAdded()) {
            trans.show(nextScene).commitAllowingStateLoss();
            nextScene.onShow();
        } else {
            trans.add(SkinManager.getInstance().getId(R.id.noah_game__content), nextScene);
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, though such a change is not restored later.
            trans.commitAllowingStateLoss();
        }
        this.scenes.put(scene.title, scene);
        this.currentScene = nextScene;
        this.currentConfig = scene;
    }

    private synchronized void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // Any exception from startActivity, for example when no app can handle the url, is
            // dropped and the call returns quietly.
            this.activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    ///////////////////////////// Implementation ///////////////////////////////////

    @Override
    public void onResult(UserAccountInfo userInfo) {
        if (this.listener != null) {
            this.listener.onResult(userInfo);
        }
    }

    @Override
    public void onAction(FlowScene scene, String action, LoginType loginType) {
        if (this.listener != null) {
            this.listener.onAction(scene, action, loginType);
        }
    }

    @Override
    public void onEvent(SceneResult result) {
        if (this.listener != null) {
            this.listener.onEvent(result);
        }
    }

    public boolean show(SceneInfo scene) {
        if (scene == null) {
            return false;
        }
        // Open method 3 sends the item's url to an outside viewer instead of showing a scene.
        if (scene.info.isOpenMethodThree()) {
            openUrl(scene.info.url);
            return true;
        }
        switchTo(scene);
        return true;
    }

    /**
     * An unknown key falls back to the scene stored as home; if that is missing too, show receives
     * null and returns false.
     */
    public boolean showByKey(String key) {
        SceneInfo scene = this.scenes.get(key);
        if (scene == null) {
            scene = this.scenes.get("home");
        }
        return show(scene);
    }

    @Override
    public void onError(ApiError error) {
        if (this.listener != null) {
            this.listener.onError(error);
        }
    }

    @Override
    public void onStart() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    @Override
    public void onStop() {
        if (this.listener != null) {
            this.listener.onStop();
        }
    }

    public void refresh() {
        // Requires currentConfig to have been set by an earlier switch. The scene stored under its
        // group is shown with the current extra copied in; if nothing is stored there, nothing
        // happens.
        SceneInfo info = this.scenes.get(this.currentConfig.group);
        if (info != null) {
            info.extra = this.currentConfig.extra;
            switchTo(info);
        }
    }

    public FlowScene getSceneType() {
        if (this.sceneType != null) {
            AlerterLog.debug("Scene[ContentManger]:" + this.sceneType.name());
        }
        return this.sceneType;
    }
}
