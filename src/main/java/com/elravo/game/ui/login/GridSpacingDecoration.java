/*
 * Spaces grid items so columns get equal horizontal gaps and every row except the last gets
 * rowSpacing below it.
 */
package com.elravo.game.ui.login;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int rowSpacing;
    private final int spanCount;
    private final int sideSpacing;

    public GridSpacingDecoration(int spanCount, int spacing, int rowSpacing) {
        super();
        this.spacing = spacing;
        this.rowSpacing = rowSpacing;
        this.spanCount = spanCount;

        if (this.spanCount > 1 ) {
            int total = spacing * (this.spanCount - 1);
            // sideSpacing is the total horizontal offset each item gets, so every column loses the
            // same width; e.g. spanCount 3 and spacing 30 give 20.
            this.sideSpacing = total / this.spanCount;
        } else {
            this.sideSpacing = 0;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int total = parent.getAdapter().getItemCount();
        if (total > 0 && this.spanCount > 0) {
            int position = parent.getChildAdapterPosition(view);   // item position

            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 0/20, 10/10
            // and 20/0, so each gap between neighbours adds up to 30.
            int left  = position % this.spanCount * (this.spacing - this.sideSpacing); // item left
            int right = this.sideSpacing - left; // item right

            // items in the last row get no bottom spacing
            int rows       = total % this.spanCount;
            // The last row holds total % spanCount items, or a full span when that is 0; e.g.
            // total 7 with span 3 leaves only position 6 without bottom spacing.
            int checkCount = (rows > 0) ? rows : this.spanCount;
            int bottom     = (position >= total - checkCount) ? 0 : this.rowSpacing;
            outRect.set(left, 0, right, bottom);
        }
    }
}
