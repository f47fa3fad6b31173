/*
 * Finds the depth of the display cutout and adds it as padding or margins on the edge a view
 * faces. justify reads the depth and the rotation once, picks one edge for each view from the
 * view's landscape flag and the rotation, clears the edges that the view's side forbids, and hands
 * the result to apply. apply adds it to the view's remembered base values, which live in one
 * static weak map shared by every call, so calls can be repeated after a rotation.
 */
package com.elravo.core.notches;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Moves views clear of a display cutout (notch). The notch lies on the top edge in portrait, and
 * in landscape on the left (ROTATION_90) or right (ROTATION_270) edge.
 */
public final class NotchDevice {

    /** NotchAffectView sides: which edges of the view may take the notch inset. */
    public static final int SIDE_LEFT = 1;
    public static final int SIDE_HORIZONTAL = 2;
    public static final int SIDE_TOP = 3;
    public static final int SIDE_BOTTOM = 4;

    private static NotchDevice instance;

    private NotchDevice() {
    }

    /**
     * The one shared object is created on the first call, whatever activity is passed.
     */
    public static synchronized NotchDevice getInstance(Activity activity) {
        if (instance == null) {
            instance = new NotchDevice();
        }
        return instance;
    }

    /**
     * The notch depth in px: the largest safe inset of the window's cutout, 0 with no cutout,
     * before Android 9, or while the window is not attached.
     */
    public int getNotchHeightImpl(Activity activity, Window window) {
        // DisplayCutout exists from Android 9 (API 28) onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
            return 0;
        }
        // getRootWindowInsets is null until the decor view is attached, so a call made before that
        // gives 0.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // The largest of the four insets is taken: top 80 with the rest 0 gives 80.
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    /**
     * Gives each view the notch inset on the edge where the notch is now, when its side allows
     * that edge. The view's own padding (or margins) from the first call is kept as the base, so
     * calling again after a rotation moves the inset instead of adding it twice.
     */
    public void justify(Activity activity, Window window, NotchAffectView... views) {
        int height = getNotchHeightImpl(activity, window);
        // In landscape, rotation only chooses between left and right; whether the view counts as
        // landscape comes from its own flag, not from this value.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        for (NotchAffectView affect : views) {
            if (affect == null || affect.view == null) {
                continue;
            }
            int left = 0, top = 0, right = 0, bottom = 0;
            // The landscape flag comes from the caller, so a stale flag puts the inset on the
            // wrong edge.
            if (!affect.landscape) {
                top = height;
            } else if (rotation == Surface.ROTATION_270) {
                // ROTATION_270 puts the inset on the right; ROTATION_90, and any other rotation
                // with landscape set, put it on the left.
                right = height;
            } else {
                left = height;
            }
            // Example: height 80, landscape, ROTATION_270 and SIDE_HORIZONTAL give apply(0, 0, 80,
            // 0). The same view in portrait gets top 80, which is then cleared, so all four values
            // are 0; SIDE_LEFT in portrait likewise gets nothing.
            switch (affect.side) {
                case SIDE_LEFT:
                    top = right = bottom = 0;
                    break;
                case SIDE_HORIZONTAL:
                    top = bottom = 0;
                    break;
                case SIDE_TOP:
                    left = right = bottom = 0;
                    break;
                case SIDE_BOTTOM:
                    left = top = right = 0;
                    break;
                // Any other side value keeps the edge chosen above.
                default:
                    break;
            }
            affect.apply(left, top, right, bottom);
        }
    }

    /**
     * One view plus how the inset is applied to it; justify computes the edges and apply writes
     * them.
     */
    public static class NotchAffectView {
        final View view;
        final boolean padding;
        final boolean keepOriginal;
        final boolean landscape;
        final int side;
        /** Each view's own values from the first call, kept while the view lives. */
        private static final Map<View, int[]> BASES = new WeakHashMap<>();

        /**
         * @param padding      true to add the inset as padding, false as margins
         * @param keepOriginal true to add the inset to the view's own values, false to replace them
         * @param landscape    the current orientation
         * @param side         SIDE_LEFT, SIDE_HORIZONTAL, SIDE_TOP or SIDE_BOTTOM
         */
        public NotchAffectView(View view, boolean padding, boolean keepOriginal, boolean landscape, int side) {
            this.view = view;
            this.padding = padding;
            this.keepOriginal = keepOriginal;
            this.landscape = landscape;
            this.side = side;
        }

        void apply(int left, int top, int right, int bottom) {
            // The base is looked up by view, not by this object, so a new NotchAffectView for the
            // same view reuses the first call's base and its keepOriginal choice.
            int[] base = BASES.get(view);
            ViewGroup.MarginLayoutParams margins = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                    ? (ViewGroup.MarginLayoutParams) view.getLayoutParams() : null;
            // Margins need MarginLayoutParams; without them nothing changes and no base is stored.
            if (!padding && margins == null) {
                return;
            }
            if (base == null) {
                // keepOriginal false stores zeros, so the inset replaces the view's own values.
                // With left padding 16 kept, a first call with left 80 gives 96; after a turn to
                // ROTATION_270, a new call gives left 16 and right its own value plus 80.
                base = !keepOriginal ? new int[4] : padding
                        ? new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()}
                        : new int[]{margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin};
                BASES.put(view, base);
            }
            if (padding) {
                view.setPadding(base[0] + left, base[1] + top, base[2] + right, base[3] + bottom);
            } else {
                margins.setMargins(base[0] + left, base[1] + top, base[2] + right, base[3] + bottom);
                // Setting the params back makes the view lay out again with the new margins.
                view.setLayoutParams(margins);
            }
        }
    }
}
