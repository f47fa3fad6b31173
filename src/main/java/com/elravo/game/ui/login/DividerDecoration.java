/*
 * Draws a divider drawable beneath each visible row of a RecyclerView, spanning the list's width
 * inside its left and right padding.
 */
package com.elravo.game.ui.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.skins.SkinManager;

public final class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerDecoration(Context context, @SuppressWarnings("SameParameterValue") int resId) {
        // The resource id is mapped through SkinManager before loading; if no drawable results,
        // onDraw draws nothing.
        Drawable source = ContextCompat.getDrawable(context, SkinManager.getInstance().getId(resId));
        divider = source;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's bottom plus its bottom margin and is as tall as
            // the drawable's intrinsic height. No item offsets are added for it, and onDraw paints
            // beneath the item views.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
