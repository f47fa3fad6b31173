/*
 * Callback for window focus changes, registered on FocusChangeDispatcher.
 */
package com.elravo.suspension;

public interface FocusChangeListener {
    void onFocusChanged(Boolean isFocused);
}
