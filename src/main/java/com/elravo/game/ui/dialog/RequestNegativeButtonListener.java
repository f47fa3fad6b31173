/*
 * Negative-button handler tied to a DialogRequest. It passes the dialog and BUTTON_NEGATIVE to the
 * given listener when one is set, then closes the dialog.
 */
package com.elravo.game.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.elravo.core.others.CustomClickListener;

public final class RequestNegativeButtonListener extends CustomClickListener {
    final DialogRequest request;
    final DialogInterface.OnClickListener clickListener;
    final AlertDialog dialog;

    public RequestNegativeButtonListener(DialogRequest request, DialogInterface.OnClickListener listener,
                                         AlertDialog dialog) {
        this.request = request;
        this.clickListener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onCustomClick(View view) {
        // The callback fires before dismiss(). With no listener, the button only closes the dialog.
        if (this.clickListener != null)
            this.clickListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
        // A listener that throws skips this dismiss, leaving the dialog showing.
        this.dialog.dismiss();
    }
}
