/*
 * Adapts a Runnable to a dialog click listener, so one action can serve any button.
 */
package com.elravo.game.ui.scene;

import android.content.DialogInterface;

/**
 * Runs the given action whatever button was pressed; the button index is ignored.
 */
public final class RunOnAnyButton implements DialogInterface.OnClickListener {

    final SceneBase scene;
    final Runnable runnable;

    public RunOnAnyButton(SceneBase scene, Runnable runnable) {
        this.scene = scene;
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // runnable must be non-null and runs on the thread that delivers the click.
        runnable.run();
    }
}
