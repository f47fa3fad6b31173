package com.elravo.core.others;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard helper that reports success as a boolean instead of throwing.
 */
public final class ClickableTextViewUtils {

    private ClickableTextViewUtils() {
    }

    /**
     * Puts text on the clipboard. False when there is no clipboard or it refuses the text.
     */
    public static boolean copy(Context context, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) {
                return false;
            }
            // Replaces whatever was on the primary clip, using "text" as the clip label.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
