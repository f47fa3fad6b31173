/*
 * Wraps one drawable and darkens it while pressed by switching a SRC_ATOP color filter on and off
 * as the view's state changes.
 */
package com.elravo.game.widgets;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class PressedLayerDrawable extends LayerDrawable {

    protected ColorFilter pressedFilter = new PorterDuffColorFilter(0x44000000, PorterDuff.Mode.SRC_ATOP);


    public PressedLayerDrawable(Drawable drawable) {
        super(new Drawable[]{drawable});
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the host view pass state changes to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;

        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        // mutate() keeps the filter from reaching other drawables that share this one's constant
        // state.
        mutate();
        // darken the drawable while pressed
        if (pressed) {
            setColorFilter(pressedFilter);
        } else {
            setColorFilter(null);
        }
        invalidateSelf();

        return super.onStateChange(states);
    }
}
