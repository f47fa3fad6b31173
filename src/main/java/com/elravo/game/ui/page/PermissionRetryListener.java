/*
 * Dialog button handler that retries a runtime permission. It updates and saves the stored policy
 * config, syncs the hasRequestPermission setting, and then asks the system again for the
 * requester's single permission on the requester's activity.
 */
package com.elravo.game.ui.page;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.PolicyInfo;
import com.elravo.game.store.StoreManager;

public final class PermissionRetryListener
        implements DialogInterface.OnClickListener {
    final PermissionRequester requester;

    public PermissionRetryListener(PermissionRequester requester) {
        this.requester = requester;
    }

    /**
     * Retry handler. It persists the policy as forced, copying isEnabled from the current
     * settings (firstLogin), then mirrors isForced back into settings (hasRequestPermission). It re-requests with code 101, the value
     * PermissionRequester checks. It does not set retryPending.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PolicyInfo info = StoreManager.getInstance().loadConfig();
        boolean isEnabled = SdkContext.getSettings().firstLogin;
        boolean isForced = true;
        info.isEnabled = isEnabled;
        info.isForced = isForced;
        StoreManager.getInstance().saveConfig(info);
        // The value is read back from info rather than from the local isForced, so it always ends
        // up true after this click.
        SdkContext.getSettings().hasRequestPermission = info.isForced;
        // The grant result arrives later through the activity's onRequestPermissionsResult; this
        // click does not wait for it.
        ActivityCompat.requestPermissions(this.requester.activity, new String[] { this.requester.permission }, 101);
    }
}
