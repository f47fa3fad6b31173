/*
 * Builds and shows a non-cancelable two-button confirmation dialog for a login type, skinned
 * through SkinManager. The dialog is shown first. Then its content view, width and window settings
 * are applied, and only after that are child views looked up, so every findViewById depends on the
 * content view set earlier. The message falls back to the login type's enum name when empty, and
 * the title row shows the icon from ChannelEntry. Each button calls its listener with the dialog
 * and then dismisses it.
 */
package com.elravo.game.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.WindowUtils;

/**
 * 公共弹窗
 */
public final class ConfirmDialog {

    public static void showConfirmDialog(Activity activity, LoginType loginType, String title, String message,
                                         String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener,
                                         String negativeButtonText, final DialogInterface.OnClickListener negativeButtonListener) {
        // With nothing to attach to, the call still resolves as a refusal: the negative listener
        // runs with a null dialog, so listeners must accept a null DialogInterface.
        if (activity == null || activity.isFinishing() || loginType == null) {
            if (negativeButtonListener != null) {
                negativeButtonListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so back presses and outside taps cannot close it; the two buttons are
        // the only exits.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // Applied before show() and undone by clearAltFocusable only after the window has been
        // configured below; keep the two calls in this order.
        WindowUtils.setAltFocusable(dialog.getWindow());
        // If show() throws, the method returns without calling either listener; a
        // BadTokenException is dropped silently, anything else is logged.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException tokenException) {
            return;
        } catch (Exception e) {
            AlerterLog.logException(e);
            return;
        }
        View contentView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__delete_warning_dialog, null, false);

        int width = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__login_alert_dialog_width);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            WindowUtils.applyImmersiveMode(window);
            WindowUtils.clearAltFocusable(window);
        }

        ((TextView) dialog.findViewById(SkinManager.getInstance().getId(R.id.noah_game__aas_alert_message))).setText(TextUtils.isEmpty(message) ? loginType.name() : message);
        ImageView imageView = dialog.findViewById(SkinManager.getInstance().getId(R.id.noah_game__login_type));
        TextView textView = dialog.findViewById(SkinManager.getInstance().getId(R.id.noah_game__login_type_text));
        // This call sits outside the try below, so its failures are not caught by the fallback
        // there.
        ChannelEntry.ButtonContent buttonContent = ChannelEntry.createButtonContent(activity, loginType, 3);
        try {
            textView.setText(title);
            imageView.setImageDrawable(buttonContent.icon);
        } catch (Exception e) {
            // Any failure setting the title or icon, such as a missing view or a null button
            // content, hides the whole row with INVISIBLE, which keeps its space in the layout.
            dialog.findViewById(SkinManager.getInstance().getId(R.id.noah_game__last_type)).setVisibility(View.INVISIBLE);
        }

        TextView positiveButton = dialog.findViewById(SkinManager.getInstance().getId(R.id.noah_game__positive_button));
        WindowUtils.setRippleBackground(positiveButton.getBackground(), positiveButton);
        positiveButton.setText(positiveButtonText);
        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                // The listener runs before dismiss(), so it receives the dialog while it is still
                // showing.
                if (positiveButtonListener != null) {
                    positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        }.setUnShivering());

        TextView negativeButton = dialog.findViewById(SkinManager.getInstance().getId(R.id.noah_game__negative_button));
        WindowUtils.setRippleBackground(negativeButton.getBackground(), negativeButton);
        negativeButton.setText(negativeButtonText);
        negativeButton.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                if (negativeButtonListener != null) {
                    negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        }.setUnShivering());

    }


}
