/*
 * TextView whose click can be suppressed by setting the public isLinkClicked flag during the same
 * touch gesture.
 */
package com.elravo.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTextView extends TextView {

    public boolean isLinkClicked = false;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset on every touch event, so the flag blocks only a click raised after it was set
        // within that gesture.
        isLinkClicked = false;

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (isLinkClicked) {
            // Reports the click as handled without calling super, so the view's OnClickListener
            // does not run.
            return true;
        }

        return super.performClick();
    }
}
