/*
 * A flow step that makes sure the host activity holds one runtime permission before the flow moves
 * on. exec installs a callback that turns the decision into a successful FlowResult. It then
 * settles at once when the permission name is empty, already granted, or refused earlier with no
 * rationale left to show. Otherwise it shows a non-cancelable rationale dialog whose button tries
 * again through PermissionRetryListener. exec replaces the requester's callback on each call, so
 * only the latest listener gets the result.
 */
package com.elravo.game.flows.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.ViewNode;
import com.elravo.game.ui.page.PermissionRequester;
import com.elravo.game.ui.page.PermissionRetryListener;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;

/**
 * 申请读写权限
 */
public final class PermissionNode extends ViewNode {

    /**
     * The requester is built eagerly and holds the activity, the permission and the force flag
     * that exec reads later.
     */
    public PermissionNode(Activity activity, LifeCycleManager lifeCycleManager, boolean isForce, String permission, FlowScene scene) {
        super(activity, lifeCycleManager, scene);
        dialog = new PermissionRequester(activity, lifeCycleManager, isForce, permission, scene);
    }
    /**
     * Assigned once in the constructor. exec reads its activity and permission and writes its
     * callback.
     */
    private PermissionRequester dialog;

    /**
     * The default is a forced request for WRITE_EXTERNAL_STORAGE.
     */
    public static PermissionNode create(Activity activity, LifeCycleManager lifeCycleManager, FlowScene scene) {
        return new PermissionNode(activity, lifeCycleManager, true, Manifest.permission.WRITE_EXTERNAL_STORAGE, scene);
    }

    @Override
    public void exec(final FlowCallback listener) {
        // Denial is reported as a successful result carrying false, never as a failure.
        dialog.callback = new PermissionRequester.Callback2() {
            @Override
            public void onResult(boolean isGranted) {
                // The null check sits inside the callback, so with no listener the denied paths
                // still finish the activity.
                if (listener != null) {
                    listener.onFinish(PermissionNode.this, FlowResult.success(isGranted));
                }
            }
        };
        // With no permission name, this reports denied and closes the host activity without
        // showing any prompt.
        if (TextUtils.isEmpty(dialog.permission)) {
            if (dialog.callback != null) {
                dialog.callback.onResult(false);
            }
            dialog.activity.finish();
            return;
        }
        // A granted permission returns without finishing the activity, unlike the two denied
        // paths, so the host stays open.
        if (ContextCompat.checkSelfPermission(dialog.activity, dialog.permission) == PackageManager.PERMISSION_GRANTED) {
            if (dialog.callback != null) {
                dialog.callback.onResult(true);
            }
            return;
        }
        // This returns false both before the first request and after the user has blocked further
        // prompts. hasRequestPermission tells those two cases apart below.
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(dialog.activity, dialog.permission);
        AlerterLog.debug("checkPermission:" + shouldShowRationale + ", hasRequestPermission:"
                + SdkContext.getSettings().hasRequestPermission);
        // asked before and the system will not show the rationale again
        if (SdkContext.getSettings().hasRequestPermission && !shouldShowRationale) {
            if (dialog.callback != null) {
                dialog.callback.onResult(false);
            }
            dialog.activity.finish();
            return;
        }
        // The confirm listener receives the requester itself and asks for the permission again.
        String rationale = dialog.activity.getString(R.string.noah_game__permission_rationale);
        String confirmText = dialog.activity.getString(R.string.noah_game__confirm_sure);
        // No result is reported here. A later outcome can only come through dialog.callback, set
        // above, which the listener reaches through the requester.
        Alerter.Builder.nonCancelableDialog(dialog.activity, rationale, confirmText, new PermissionRetryListener(dialog)).show();
    }
}
