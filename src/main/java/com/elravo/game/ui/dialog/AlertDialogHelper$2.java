package com.elravo.game.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.elravo.core.others.CustomClickListener;

public final class AlertDialogHelper$2 extends CustomClickListener {
    final AlertDialogHelper helper;
    final DialogInterface.OnClickListener clickListener;
    final AlertDialog dialog;

    public AlertDialogHelper$2(AlertDialogHelper helper, DialogInterface.OnClickListener listener,
                               AlertDialog dialog) {
        this.helper = helper;
        this.clickListener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onCustomClick(View view) {
        // -2 is DialogInterface.BUTTON_NEGATIVE. The listener runs before dismiss(), so it gets a
        // dialog that is still showing. A null listener only dismisses.
        if (this.clickListener != null)
            this.clickListener.onClick(this.dialog, -2);
        this.dialog.dismiss();
    }
}
