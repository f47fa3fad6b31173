/*
 * Maps the keyboard's Done, Go, Next and Send actions to one abstract submit() call and returns
 * true to consume them; any other action returns false, so the view's default handling runs.
 */
package com.elravo.game.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public abstract class EditorActionHandler implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        switch(actionId) {
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_SEND:
                handled = true;
                submit();
        }
        return handled;
    }

    public abstract void submit();
}
