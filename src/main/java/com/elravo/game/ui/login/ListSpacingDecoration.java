/*
 * Adds spacing between the items of a RecyclerView, and none when the list is empty or halfSpacing
 * is 0. Each item except position 0 gets spacing before it. Items outside the last row get spacing
 * minus that leading amount after it, and last-row items get nothing after.
 */
package com.elravo.game.ui.login;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ListSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int orientation;
    private final int spanCount;
    private final int halfSpacing;

    public ListSpacingDecoration(int spanCount, int spacing) {
        super();

        this.spacing     = spacing;
        // Orientation is fixed to HORIZONTAL here, so getItemOffsets takes the left/right branch.
        this.orientation = RecyclerView.HORIZONTAL;
        this.spanCount   = spanCount;
        if (this.spanCount > 1) {
            // halfSpacing gates getItemOffsets: with spanCount 1, or spacing below 2, it is 0 and
            // no offsets are set.
            this.halfSpacing = spacing / 2;
        } else {
            this.halfSpacing = 0;
        }
    }

    private static boolean isLastRow(int total, int spanCount, int position) {
        // Counts the items in the final, possibly partial row. For example, total 5 with spanCount
        // 2 gives 1, so only position 4 counts as last, while total 4 gives 0, raised to 2, so
        // positions 2 and 3 count.
        int checkCount = total % spanCount;
        if (checkCount <= 0) {
            checkCount = spanCount;
        }
        return position >= (total - checkCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int total = parent.getAdapter().getItemCount();
        if (total <= 0 ||
                this.spanCount <= 0 ||
                this.halfSpacing <= 0) {
            return;
        }

        int position = parent.getChildAdapterPosition(view);   // item position
        int left;
        int top;
        int right;
        int bottom;

        if (this.orientation == RecyclerView.HORIZONTAL) {
            top = 0;
            bottom = 0;

            if (position == 0) {
                left = 0;
            } else {
                left = this.spacing;
            }

            if (isLastRow(total, this.spanCount, position)) {
                right = 0;
            } else {
                // With spacing 20, spanCount 2 and total 5, position 0 gets left 0 and right 20,
                // and positions 1 to 4 get left 20 and right 0.
                int sep = this.spacing - left;
                right = sep;
            }
        } else {
            left = 0;
            right = 0;
            if (position == 0) {
                top = 0;
            } else {
                top = spacing;
            }

            if (isLastRow(total, this.spanCount, position)) {
                bottom = 0;
            } else {
                int sep = this.spacing - top;
                bottom = sep;
            }
        }

        outRect.set(left, top, right, bottom);
    }
}
