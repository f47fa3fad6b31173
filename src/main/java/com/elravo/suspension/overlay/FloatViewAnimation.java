/*
 * A one-shot two-second countdown that, when it finishes, slides the floating ball half off the
 * edge it is docked to. It reads the screen size, notch height, edge state and dock side from the
 * SuspensionWindow it was given. It reads them at the moment it finishes, not when it is created.
 */
package com.elravo.suspension.overlay;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.view.animation.LinearInterpolator;

public final class FloatViewAnimation extends CountDownTimer {

    final SuspensionWindow suspensionWindow;

    public FloatViewAnimation(SuspensionWindow suspensionWindow) {
        // Count and interval are both 2000 ms, and onTick is empty, so only the end of the two
        // seconds does any work.
        super(2000, 2000);
        this.suspensionWindow = suspensionWindow;
    }

    @Override
    public final void onFinish() {
        int i;
        ObjectAnimator objectAnimator;
        // The ball is tucked in portrait (height greater than width), on a screen with no notch,
        // or when edgeState is 1. A landscape notch screen in edge state 0 leaves the ball fully
        // visible and stops the timer.
        if (this.suspensionWindow.screenHeight > this.suspensionWindow.screenWidth || this.suspensionWindow.notchHeight == 0 || this.suspensionWindow.edgeState == 1) {
            i = 1;
        } else {
            i = 0;
        }
        if (i != 0) {
            if (this.suspensionWindow.dockSide == 0) {
                // Example: with ballHalfSize 30, left docking gives translationX -30; right
                // docking with screenWidth 1080 gives 1050.
                objectAnimator = ObjectAnimator.ofFloat(this.suspensionWindow.floatBallLayout, "translationX", new float[]{(float) (-this.suspensionWindow.ballHalfSize)});
            } else {
                objectAnimator = ObjectAnimator.ofFloat(this.suspensionWindow.floatBallLayout, "translationX", new float[]{(float) (this.suspensionWindow.screenWidth - this.suspensionWindow.ballHalfSize)});
            }
            objectAnimator.setDuration(100);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.start();
            return;
        }
        this.suspensionWindow.hideTimer.cancel();
    }

    @Override
    public final void onTick(long j) {
    }
}
