/*
 * Runs a single permission request inside the game activity and reports the grant to a caller's
 * callback. launch packs the callback key and the permission into an intent. Inside the started
 * activity, createFirstNode reads them back, retrieves the callback and returns a PermissionNode.
 * The flow has no further steps, and finish delivers the node's boolean result.
 */
package com.elravo.game.flows;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.NoahGameActivity;
import com.elravo.game.flows.dialog.PermissionNode;
import com.elravo.game.ui.page.PermissionRequester;

/**
 * 权限申请流程
 */
public final class PermissionFlow extends BaseFlow {

    PermissionRequester.Callback2 callback;
    private String permission;
    private boolean finished = false;
    private boolean isOption = false;

    public PermissionFlow(FragmentActivity activity, LifeCycleManager lifeCycleManager, FlowScene scene) {
        super(activity, lifeCycleManager, scene);
    }

    /**
     * Always requests WRITE_EXTERNAL_STORAGE as an optional permission. The callback_id extra is
     * the callback's hashCode, which createFirstNode uses as the lookup key.
     */
    public static void launch(Activity activity, PermissionRequester.Callback2 callback) {
        Intent intent = new Intent();
        intent.putExtra("is_option", true);
        intent.putExtra("callback_id", callback.hashCode());
        intent.putExtra("permission", "android.permission.WRITE_EXTERNAL_STORAGE");
        intent.putExtra("call_back", FlowManager.register(callback));
        intent.putExtra("launch_type", 8);
        intent.setClass(activity, NoahGameActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected Node createFirstNode() {
        Intent intent = activity.getIntent();
        // A value of -1 means the extra is absent, so no callback is looked up.
        int key = intent.getIntExtra("callback_id", -1);
        if (key != -1) {
            callback = FlowManager.takeUiCallback(key);
        }
        // When the extra is absent the request defaults to optional.
        isOption = intent.getBooleanExtra("is_option", true);
        permission = intent.getStringExtra("permission");

        if (!TextUtils.isEmpty(permission)) {
            return new PermissionNode(activity, lifeCycleManager, isOption, permission, scene);
        }

        // Without a permission there is nothing to request, so the caller is told false and no
        // node is returned.
        if (callback != null) {
            callback.onResult(false);
        }
        return null;
    }

    @Override
    public void finish(int callbackId, FlowResult result) {
        // The node's result data is unboxed as a boolean grant flag.
        if (callback != null) {
            callback.onResult((boolean) result.getData());
        }
    }

    @Override
    public void update(Node node, FlowResult result, int callbackId) {
    }

    @Override
    public Node next(Node node, FlowResult result, FlowCallback next) {
        // No node follows PermissionNode.
        return null;
    }
}
