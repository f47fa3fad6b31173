/*
 * Enlarges a child's touch target by giving its parent a TouchDelegate that is built after layout.
 */
package com.elravo.core.others;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Grows the view's touch area by dp on every side through a TouchDelegate on its parent. It
     * runs once the parent is laid out; a view without a View parent is left as it is.
     */
    public static void expandViewTouchDelegateDp(final View view, int dp) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        // Converted to pixels and truncated: 10 dp at density 2.625 gives 26 px.
        final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                view.getResources().getDisplayMetrics());
        // Posted so that the hit rect is read after the pending layout pass; before layout it
        // would be empty.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // getHitRect gives the bounds in the parent's coordinates, which is what
                // TouchDelegate expects.
                view.getHitRect(bounds);
                bounds.left -= px;
                bounds.top -= px;
                bounds.right += px;
                bounds.bottom += px;
                // A parent holds a single TouchDelegate, so expanding a second child of the same
                // parent replaces the first.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
