/*
 * Fragment that hosts one SceneBase page chosen by its SceneInfo and passes fragment lifecycle
 * events on to that page. ContentManager calls setup with itself and the config before adding the
 * fragment; onCreateView then builds the page from config.key through SceneBase.create.
 */
package com.elravo.game.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elravo.game.widgets.AlerterLog;

public final class SceneFragment extends Fragment {
    public SceneBase scene;
    protected SceneInfo config;
    private Activity activity;
    private ContentManager manager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context is cast to Activity, which both SceneBase.create and the finish path
        // use.
        activity = (Activity) context;
    }

    /**
     * Must run before the fragment's view is created, because onCreateView reads config and
     * manager; returns this so it can be chained after the constructor.
     */
    public SceneFragment setup(ContentManager manager, SceneInfo config) {
        this.config = config;
        this.manager = manager;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // If create returns null, the next line throws, the catch clears scene, and the
            // activity is finished instead of showing a page.
            SceneBase sceneBase = SceneBase.create(activity, manager, config.key);
            sceneBase.info = config.info;
            sceneBase.config = config;
            this.scene = sceneBase;
        } catch (Exception e) {
            this.scene = null;
        }
        if (this.scene != null) {
            View sv = this.scene.onCreateView(container);
            return sv;
        } else {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            return null;
        }
    }

    public void onShow() {
        SceneBase scene = this.scene;
        if (scene != null) {
            scene.onShow();
        }
    }

    /**
     * Hiding maps onto the page's onPause hook.
     */
    public void onHide() {
        SceneBase scene = this.scene;
        if (scene != null) {
            scene.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.scene != null) {
            this.scene.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SceneBase scene = this.scene;
        if (scene != null) {
            scene.onDestroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AlerterLog.debug(String.valueOf(hidden));
        SceneBase scene = this.scene;
        if (scene != null) {
            scene.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plain holder for the manager and config, which ContentManager fills before calling setup.
     */
    public static final class SceneArguments {
        SceneInfo config;
        ContentManager manager;
    }
}
