/*
 * Stand-in for the anti-addiction (AAS) library's AntiAddiction (outside code that can't be had
 * here). showAASDialog shows the library's notice dialog: the title, the message with its
 * <ntsdk> links (parsed by com.elravo.core.ntstr.NtSdkTagParser and reported to the caller's
 * listener), and the buttons it is given. The real library keeps the game's activity from its own
 * channel; this one takes the activity the SDK's main channel runs on.
 */
package com.elravo.aas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.elravo.aas.wigdet.NtSdkTagParser;
import com.elravo.sdk.base.SdkBase;
import com.elravo.sdk.base.SdkMgr;

import java.lang.reflect.Field;

public class AntiAddiction {

    private static final AntiAddiction instance = new AntiAddiction();

    public static AntiAddiction getInstance() {
        return instance;
    }

    /** false when there is no activity to show on. */
    public boolean showAASDialog(String title, String msg, NtSdkTagParser.OnSpanClickListener listener,
            String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        final Activity activity = activity();
        if (activity == null) {
            return false;
        }
        TextView message = new TextView(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, pad);
        com.elravo.core.ntstr.NtSdkTagParser.setNtSdkStrings2TextView(
                com.elravo.core.ntstr.NtSdkTagParser.parseNtSdkTags(msg), listener, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(message)
                .setCancelable(false).setPositiveButton(positiveText, positiveListener);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.show();
        return true;
    }

    private static Activity activity() {
        try {
            Field ctx = SdkBase.class.getDeclaredField("myCtx");
            ctx.setAccessible(true);
            Object value = ctx.get(SdkMgr.getInst());
            return value instanceof Activity ? (Activity) value : null;
        } catch (Exception e) {
            return null;
        }
    }
}
