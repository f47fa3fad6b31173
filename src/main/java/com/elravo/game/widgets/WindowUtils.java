/*
 * Static helpers for window and view appearance: pressed-state backgrounds, immersive full-screen
 * flags, orientation and full-screen checks, and toggling a window's not-focusable flag. Other
 * widgets here call applyImmersiveMode after showing or after a relayout. LoadingDialog2 pairs
 * setAltFocusable with clearAltFocusable around Dialog.show.
 */
package com.elravo.game.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elravo.game.R;

public final class WindowUtils {

    /**
     * Wraps drawable in pressed feedback chosen by API level: a ripple on API 22 and later, a
     * PressedLayerDrawable below that. A null view is ignored.
     */
    public static void setRippleBackground(Drawable drawable, View view) {
        if (view == null) return;
        view.setBackgroundResource(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected}
            };
            int colorActivated = 0x44CCCCCC;
            int[] colors = new int[]{
                    colorActivated, colorActivated
            };
            // Pressed and selected share one translucent colour. With a null mask the ripple
            // follows the content drawable's bounds.
            ColorStateList colorStateList = new ColorStateList(states, colors);
            RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, drawable, null);

            view.setBackground(rippleDrawable);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PressedLayerDrawable pressedLayerDrawable = new PressedLayerDrawable(drawable);
            view.setBackground(pressedLayerDrawable);
        } else {
            PressedLayerDrawable pressedLayerDrawable = new PressedLayerDrawable(drawable);
            view.setBackgroundDrawable(pressedLayerDrawable);
        }
    }

    /**
     * Darkens the current background with a translucent black SRC_ATOP filter on press and clears
     * it on release or cancel. Every path returns false, so normal click handling still gets the
     * touch.
     */
    public static void setPressedHighlight(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Drawable drawable = v.getBackground();
                        if (drawable == null) {
                            return false;
                        }

                        int colorFill = 0x33000000;
                        drawable.setColorFilter(colorFill, PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        Drawable drawable = v.getBackground();

                        if (drawable == null) {
                            return false;
                        }
                        drawable.clearColorFilter();
                        break;
                    }
                    default:
                        // Other actions, such as moves, skip the redraw.
                        return false;
                }

                // Redraw the view
                v.invalidate();
                return false;
            }
        });
    }

    public static void applyImmersiveMode(Window window) {
        if (window == null) {
            return;
        }
        // On API 28 and later, content may extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
        try {
            View decorView = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The immersive flags are ORed into the current flags, so flags already set are
                // kept.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                // Between HONEYCOMB and KITKAT a single fixed value replaces the current flags.
                decorView.setSystemUiVisibility(8);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * True when the activity's window has FLAG_FULLSCREEN set.
     */
    public static boolean isFullScreen(Activity activity) {
        Window window = activity == null ? null : activity.getWindow();
        // A null activity or window gives false.
        return window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isLandscape(Context context) {
        // Reads a resource boolean rather than the current Configuration orientation, so it
        // follows resource qualifiers. context must not be null.
        return context.getResources().getBoolean(R.bool.noah_game__orientation_landscape);
    }

    public static void setAltFocusable(Window window) {
        if (window == null) {
            return;
        }
        // Marks the window as not focusable.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void clearAltFocusable(Window window) {
        if (window == null) {
            return;
        }
        // Undoes setAltFocusable so the window can take input focus and key events again; a null
        // window is ignored.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
