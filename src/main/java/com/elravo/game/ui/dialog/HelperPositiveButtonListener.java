/*
 * Click handler for the positive button of a dialog tied to an AlertDialogHelper. It reports
 * BUTTON_POSITIVE to the supplied listener, if there is one, and then dismisses the dialog.
 */
package com.elravo.game.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.elravo.core.others.CustomClickListener;

public final class HelperPositiveButtonListener extends CustomClickListener {
    final AlertDialogHelper helper;
    final DialogInterface.OnClickListener clickListener;
    final AlertDialog dialog;

    public HelperPositiveButtonListener(AlertDialogHelper helper, DialogInterface.OnClickListener listener,
                                        AlertDialog dialog) {
        this.helper = helper;
        this.clickListener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onCustomClick(View view) {
        // The listener runs before dismiss(), so it gets a dialog that is still showing. A null
        // listener only dismisses.
        if (this.clickListener != null)
            this.clickListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
        // Dismissal runs even when the listener is null. If the listener throws, this line is
        // never reached and the dialog stays open.
        this.dialog.dismiss();
    }
}
