package com.elravo.game.ui.scene;

import android.content.DialogInterface;

/**
 * Runs the given action whatever button was pressed; the button index is ignored.
 */
public final class SceneBase$1 implements DialogInterface.OnClickListener {

    final SceneBase this$0;
    final Runnable runnable;

    public SceneBase$1(SceneBase scene, Runnable runnable) {
        this.this$0 = scene;
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        runnable.run();
    }
}
