package com.elravo.game.ui.scene;

import android.content.DialogInterface;

/**
 * Button handler that adds nothing to the dialog's own handling.
 */
public final class SceneBase$2 implements DialogInterface.OnClickListener {

    final SceneBase this$0;

    public SceneBase$2(SceneBase scene) {
        this.this$0 = scene;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes by itself; nothing else to do.
    }
}
