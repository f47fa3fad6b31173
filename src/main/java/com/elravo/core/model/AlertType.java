/*
 * Maps a server alert code to how an error is shown; ApiError's shorter constructors use DIALOG.
 */
package com.elravo.core.model;

/**
 * How an error is shown to the user.
 */
public enum AlertType {
    NO_ALERTER,
    TOAST,
    DIALOG,
    SCROLL_DIALOG;

    /**
     * Maps the server's alert_type: 0 none, 1 toast, 2 dialog, 3 scrolling dialog. Anything else,
     * including -1 for a missing value, shows a dialog.
     */
    public static AlertType convert(int alertType) {
        switch (alertType) {
            case 0:
                return NO_ALERTER;
            case 1:
                return TOAST;
            case 3:
                return SCROLL_DIALOG;
            // Code 2 lands here as well, as does any other code, such as 7.
            default:
                return DIALOG;
        }
    }
}
