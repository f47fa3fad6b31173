/*
 * Sets a drawable resource as a view's background and tags the view with that resource id as a
 * string, optionally adding a pressed highlight.
 */
package com.elravo.game.image;

import android.view.View;

import com.elravo.game.R;
import com.elravo.game.widgets.WindowUtils;

public final class ResourceBinder {
    private final int resId;
    public boolean animate;
    public boolean hideOnLoad;

    public ResourceBinder(int i) {
        this.resId = i;
        this.animate = true;
        this.hideOnLoad = false;
    }

    /**
     * Uses the same tag id that ImageRequest.isStale compares against.
     */
    public static void setImageTag(View view, String str) {
        view.setTag(R.id.noah_game__image_view_tag, str);
    }

    public final void apply(View view) {
        // After this call the tag holds the resource id, not the request key.
        setImageTag(view, String.valueOf(this.resId));
        view.setBackgroundResource(this.resId);
        if (this.hideOnLoad) {
            WindowUtils.setPressedHighlight(view);
        }
    }
}
