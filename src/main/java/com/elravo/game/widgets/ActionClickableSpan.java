/*
 * Abstract text span whose clicks go through a shared CustomClickListener to the subclass's
 * onLinkClicked. It first flags a hosting LinkTextView as link-clicked. It draws the link in the
 * paint's link colour with no underline.
 */
package com.elravo.game.widgets;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elravo.core.others.CustomClickListener;

public abstract class ActionClickableSpan extends ClickableSpan {
    private final View.OnClickListener clickListener = new CustomClickListener() {
        @Override
        protected final void onCustomClick(View v) {
            onLinkClicked();
        }
    }.setUnShivering();

    protected abstract void onLinkClicked();

    @Override
    public void onClick(View widget) {
        // The flag is set before the listener runs, so the LinkTextView sees it during the same
        // click.
        if (widget instanceof LinkTextView) {
            ((LinkTextView) widget).isLinkClicked = true;
        }

        clickListener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);

    }
}
