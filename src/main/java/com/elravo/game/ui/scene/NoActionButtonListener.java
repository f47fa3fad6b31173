/*
 * Dialog click listener with an empty onClick, for buttons that need a listener object but no
 * extra action.
 */
package com.elravo.game.ui.scene;

import android.content.DialogInterface;

/**
 * Button handler that adds nothing to the dialog's own handling.
 */
public final class NoActionButtonListener implements DialogInterface.OnClickListener {

    final SceneBase scene;

    public NoActionButtonListener(SceneBase scene) {
        this.scene = scene;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes by itself; nothing else to do.
    }
}
