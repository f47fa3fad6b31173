/*
 * Runs one runtime-permission request for an activity, hooked into its lifecycle through a
 * LifeCycleManager, and reports the outcome through Callback2 before finishing the activity. A
 * grant reports true. A denial that Android says deserves a rationale shows a dialog whose retry
 * button asks again and sets retryPending, while other denials toast and report false.
 * retryPending survives recreation through the saved instance state, and when it is set the next
 * onResume reports the current permission state and finishes.
 */
package com.elravo.game.ui.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.elravo.core.life.LifeCycleListener;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;

public final class PermissionRequester extends LifeCycleListener {
    /**
     * Permission results carrying any other request code are treated as a denial.
     */
    private static final int REQUEST_CODE = 101;
    public Activity activity;
    public String permission;
    /**
     * May be null; every report checks it first.
     */
    public PermissionRequester.Callback2 callback;
    public String requestTitle;
    /**
     * True once the retry request has been sent; it keeps the rationale dialog from appearing a
     * second time and makes onResume report and finish.
     */
    boolean retryPending = false;
    private String rationaleMessage;
    private String toastMessage;
    private FlowScene flow;
    private boolean allowRetry = false;
    private LifeCycleManager lifeCycleManager;

    public PermissionRequester(Activity activity, LifeCycleManager lifeCycleManager, boolean allowRetry, String permission, FlowScene flow) {
        this.flow = flow;
        this.activity = activity;
        this.allowRetry = allowRetry;

        this.permission = permission;
        this.lifeCycleManager = lifeCycleManager;
        // Registers itself here, so lifecycle callbacks reach this object from construction on;
        // lifeCycleManager must be non-null.
        this.lifeCycleManager.registerLifeCycle(this);
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AlerterLog.debug("onActivityResult:enter");
        // Ignores the request code and result and re-checks the permission directly, so any
        // returning activity result ends the flow.
        if (GameUtils.hasPermission(this.activity, this.permission)) {
            if (this.callback != null) {
                this.callback.onResult(true);
            }
        } else {
            this.toastMessage = this.activity.getString(R.string.noah_game__permission_rationale);
            Toast.makeText(this.activity, this.toastMessage, Toast.LENGTH_LONG).show();
            if (this.callback != null) {
                this.callback.onResult(false);
            }
        }
        this.activity.finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            if (this.callback != null) {
                this.callback.onResult(false);
            }

            this.activity.finish();
            return;
        }

        // Only the first entry of grantResults is read, matching the single permission requested.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (this.callback != null) {
                this.callback.onResult(true);
            }
            this.activity.finish();
            return;
        }

        // After a plain first denial the rationale check is true, so the user gets one retry;
        // after that retry, retryPending skips this branch.
        if (!this.retryPending && ActivityCompat.shouldShowRequestPermissionRationale(this.activity, this.permission)) {
            this.rationaleMessage = this.activity.getString(R.string.noah_game__permission_rationale);
            final String okButtonText = this.activity.getString(R.string.noah_game__confirm_cancel);
            final String retryButtonText = this.activity.getString(R.string.noah_game__confirm_retry);
            //弹出提示
            Alerter.Builder.nonCancelableDialogWithTwoButtons(this.activity, this.rationaleMessage,

                    retryButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PermissionRequester.this.activity, new String[]{PermissionRequester.this.permission}, REQUEST_CODE);
                            // Set after requestPermissions, which returns before the user answers,
                            // so the flag is already true when the result or the next onResume
                            // arrives.
                            PermissionRequester.this.retryPending = true;
                        }
                    },
                    okButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (PermissionRequester.this.callback != null) {
                                PermissionRequester.this.callback.onResult(false);
                            }
                            PermissionRequester.this.activity.finish();
                        }
                    }).build();
            return;
        }

        // Reached on a denial with no rationale to show, or on a denial after the retry: the user
        // gets a toast and false is reported.
        this.toastMessage = this.activity.getString(R.string.noah_game__permission_rationale);
        Toast.makeText(this.activity, this.toastMessage, Toast.LENGTH_LONG).show();
        if (this.callback != null) {
            this.callback.onResult(false);
        }

        this.activity.finish();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A missing key reads as false.
        this.retryPending = savedInstanceState.getBoolean("RETRY_SETTING", false);
    }

    @Override
    public final void onResume() {
        // Without a pending retry, resuming does nothing; the result callbacks do the reporting.
        if (!this.retryPending) {
            return;
        }
        if (this.callback != null) {
            this.callback.onResult(GameUtils.hasPermission(this.activity, this.permission));
        }
        this.activity.finish();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putBoolean("RETRY_SETTING", this.retryPending);
    }

    public interface Callback2 {
        void onResult(boolean allowed);
    }
}
