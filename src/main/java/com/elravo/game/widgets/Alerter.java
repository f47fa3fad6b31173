/*
 * Builds and shows in-game alerts: a queued, centred toast, a skinned dialog with up to two
 * buttons, or a scrollable dialog, all behind one show() call. The static factories in Builder
 * fill a new Builder's private fields and call its build(), which picks one Action by alertType
 * and stores it in a new Alerter. Nothing is displayed until show() or build() runs that Action.
 * Each dialog Action creates an AlertDialog, shows it, and only then inflates the skin layout as
 * its content, wiring the buttons to the listeners held by the Builder. fromApiError may fire its
 * dismiss callback at once when no dialog would appear.
 */
package com.elravo.game.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.core.model.AlertType;
import com.elravo.core.model.ApiError;
import com.elravo.core.ntstr.NtSdkTagParser;
import com.elravo.core.others.Utils;
import com.elravo.core.skins.SkinManager;
import com.elravo.core.skins.audio.SoundBox;
import com.elravo.game.GameLoginManager;
import com.elravo.game.R;
import com.elravo.sdk.ngplugin.PluginManager;

/**
 * Shows a toast or a dialog created by {@link Builder}.
 */
public final class Alerter {
    /**
     * Package-private so the Actions built in Builder.build() can read it; the DIALOG and TOAST
     * actions check it for null and finishing before use.
     */
    final Activity activity;
    /**
     * Set only by Builder.build(). An Alerter made with the public constructor keeps it null, so
     * show() fails inside the try and silently does nothing.
     */
    private Action alerter;

    public Alerter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the prepared Action. Any Throwable, such as a null action or a view missing from a skin
     * layout, is caught and dropped, so callers never see a failure.
     */
    public final void show() {
        try {
            alerter.invoke();
        } catch (Throwable ignore) {
        }
    }

    /**
     * The factories' callers show the alerter with either show() or build().
     */
    public final void build() {
        show();
    }

    /**
     * Renders the message's NtSdk tags into the TextView through a RichTextView, and routes link
     * clicks back through this Alerter's activity. A null view returns without change.
     */
    final void setRichText(TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        // Set before the text is applied so that a message taller than the view scrolls inside it.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        NtSdkTagParser.RichTextView richTextView = new NtSdkTagParser.RichTextView(textView, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public boolean onOpenLinkClicked(String target, int openLinkType, String path) {
                AlerterLog.logDetail("Alerter: onOpenLinkClicked: " + target + ", openType: " + openLinkType + ", " + path);
                // Link type 1 opens the external browser and returns its result. Any other type
                // opens the in-game dynamic web page and always reports the click as handled.
                if (openLinkType == 1) {
                    return Utils.openBrowser(activity, target);
                } else {
                    GameLoginManager.getInstance();
                    GameLoginManager.openDynamicWeb(activity, target);
                    return true;
                }
            }
        });
        // Tags are parsed from the plain string form, so any spans already on a Spanned message
        // are lost here; this is why the DIALOG path keeps SpannableString messages away from this
        // method.
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(text.toString()), null, richTextView);
    }

    /**
     * The one callback fromApiError uses, both for the OK click and for the immediate call made
     * when no dialog will appear.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * A deferred display step: build() prepares it and show() runs it.
     */
    public interface Action {
        void invoke();
    }

    /**
     * Builder class, creates alerter object (dialog, toast etc)
     */
    public static final class Builder {

        private final Activity activity;

        /**
         * A null or empty message makes every alert type do nothing on show().
         */
        private CharSequence message;

        /**
         * A null text hides that button; an empty string still shows the button, with no label.
         */
        private String positiveText;
        private String negativeText;

        /**
         * Read at click or cancel time, not when the dialog is built.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        /**
         * With the default NO_ALERTER, build() yields an Action that does nothing.
         */
        private AlertType alertType = AlertType.NO_ALERTER;
        /**
         * 对话框是否可取消
         */
        private boolean cancelable = false;

        /**
         * Private, so Builders are only made by the static factories below.
         */
        private Builder(Activity act) {
            activity = act;
        }

        /**
         * Replaces positiveListener with one that ignores its dialog and which arguments and calls
         * the DismissListener. A null callback gives a listener that does nothing, so the button
         * still just dismisses.
         */
        private Builder setDismissCallback(final DismissListener dismissCallback) {
            positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                }
            };
            return this;
        }

        /**
         * The Actions are inner classes that read this Builder's fields when they run, not when
         * they are built. The factories set every field before calling this, so the values are
         * fixed in practice.
         */
        private Alerter build() {
            final Alerter alerter = new Alerter(activity);

            switch (alertType) {
                case TOAST:
                    alerter.alerter = new Action() {
                        @Override
                        public void invoke() {
                            // A toast is shown only for a non-empty message and a live activity.
                            // If ToastManager has no toastRoot, nothing happens.
                            if (!(message == null || message.equals("")) && alerter.activity != null && !alerter.activity.isFinishing()) {
                                // The toast's position, queue and busy flag all live on the
                                // ToastManager returned here, not on this Alerter.
                                ToastManager toastManager = ToastManager.obtain(alerter.activity);
                                if (toastManager.toastRoot != null) {
                                    // The cast needs toastRoot's layout params to be
                                    // FrameLayout.LayoutParams. Each call re-centres the toast and
                                    // zeroes its top margin.
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toastManager.toastRoot.getLayoutParams();
                                    layoutParams.topMargin = 0;
                                    layoutParams.gravity = Gravity.CENTER;
                                    toastManager.toastRoot.setLayoutParams(layoutParams);
                                    ToastManager.ToastMessage item = new ToastManager.ToastMessage(message);
                                    // queue the toast while another one is showing
                                    if (toastManager.isBusy) {
                                        // The return skips showMessage, so the toast already on
                                        // screen is not replaced.
                                        toastManager.messageQueue.add(item);
                                        return;
                                    }
                                    toastManager.showMessage(item);
                                }
                            }
                        }
                    };
                    break;
                case DIALOG:
                    alerter.alerter = new Action() {
                        @Override
                        public void invoke() {
                            // An empty message shows nothing and calls no listener, unlike the
                            // finishing-activity case at the end of this block, which notifies
                            // negativeListener.
                            if (!TextUtils.isEmpty(message)) {
                                if (alerter.activity != null && !alerter.activity.isFinishing()) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(alerter.activity);
                                    builder.setCancelable(cancelable);
                                    if (cancelable) {
                                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                // Cancel is routed to a button listener. For
                                                // example, cancelableDialog has no negative text, so
                                                // a back press with positive text "OK" calls
                                                // okListener with BUTTON_POSITIVE. With two buttons,
                                                // cancel calls the negative listener. If negative
                                                // text is set but its listener is null, nothing is
                                                // called, because the else branch is not reached.
                                                if (!TextUtils.isEmpty(negativeText) && negativeListener != null) {
                                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                                } else if (TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(positiveText) && positiveListener != null) {
                                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                                }
                                            }
                                        };
                                        builder.setOnCancelListener(onCancelListener);
                                    }

                                    // The same width is used for both the window layout and the
                                    // content's layout params, so the window and its content stay
                                    // equal in width.
                                    int w = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__login_alert_dialog_width);
                                    AlertDialog dialog = builder.create();
                                    // Even a cancelable dialog ignores taps outside it; only a
                                    // back press cancels.
                                    dialog.setCanceledOnTouchOutside(false);
                                    Window window = dialog.getWindow();
                                    if (window != null) {
                                        // A transparent window background lets only the skinned
                                        // layout's own background show.
                                        window.setBackgroundDrawable(new ColorDrawable(0));
                                        window.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        window.setGravity(Gravity.CENTER);
                                    }

                                    // Paired with clearAltFocusable after the content is set, so
                                    // the flag brackets show() and the content swap.
                                    WindowUtils.setAltFocusable(window);

                                    try {
                                        // The dialog is shown before setContentView because
                                        // AlertDialog installs its built-in layout when it is
                                        // first shown; content set earlier would be replaced.
                                        dialog.show();
                                        // The sound plays only when show() succeeded.
                                        SoundBox.getInstance().playSound(2);
                                    } catch (WindowManager.BadTokenException e) {
                                        // A bad window token, for example from an activity that is
                                        // going away, is logged, and the rest of the setup is
                                        // skipped; no listener is notified.
                                        AlerterLog.logException(e);
                                        return;
                                    } catch (Throwable throwable) {
                                        AlerterLog.logException(throwable);
                                        return;
                                    }
                                    // Inflated from the current skin with no parent; the size
                                    // comes from lps below.
                                    View layout = SkinManager.getInstance().getLayout(alerter.activity, R.layout.noah_game__dialog, null, false);

                                    ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    dialog.setContentView(layout, lps);

                                    WindowUtils.applyImmersiveMode(window);

                                    WindowUtils.clearAltFocusable(window);

                                    // The id is resolved through the skin first, then the app's
                                    // own id, so a skin that either remaps the id or keeps the app
                                    // id still finds the view.
                                    TextView messageTextView = (TextView) layout.findViewById(SkinManager.getInstance()
                                            .getId(R.id.noah_game__aas_alert_message));
                                    if (messageTextView == null) {
                                        messageTextView = (TextView) layout.findViewById(R.id.noah_game__aas_alert_message);
                                    }
                                    // support ClickableSpan
                                    if (message instanceof SpannableString) {
                                        // Only SpannableString takes this path, so its
                                        // ClickableSpans get clicks through LinkMovementMethod.
                                        // Other Spanned types such as SpannedString go to
                                        // setRichText.
                                        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                        // remove Link Highlight
                                        messageTextView.setHighlightColor(Color.TRANSPARENT);
                                        messageTextView.setText(message);
                                    } else {
                                        // support rich text
                                        alerter.setRichText(messageTextView, message);
                                    }

                                    TextView btnPositive = (TextView) layout.findViewById(SkinManager.getInstance()
                                            .getId(R.id.noah_game__positive_button));
                                    if (btnPositive == null) {
                                        btnPositive = (TextView) layout.findViewById(R.id.noah_game__positive_button);
                                    }
                                    // Applied to both buttons even when a button ends up hidden.
                                    WindowUtils.setRippleBackground(btnPositive.getBackground(), btnPositive);
                                    // config positive button
                                    if (positiveText != null) {
                                        int contentW = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__text_view_width_120);
                                        int contentH = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__button_height_37);
                                        // The label is sized to fit the text-view width dimension,
                                        // and the height is fixed from the button-height
                                        // dimension. The negative button gets neither.
                                        TextHelper.autoSizeText(positiveText, btnPositive, contentW);
                                        btnPositive.setHeight(contentH);
                                        btnPositive.setText(positiveText);
                                        btnPositive.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogInterface.OnClickListener positiveListener = Builder.this.positiveListener;
                                                if (positiveListener != null) {
                                                    // The listener runs before dismiss(), so it sees the
                                                    // dialog still showing; the dialog is dismissed even
                                                    // when no listener is set.
                                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                                }
                                                dialog.dismiss();

                                                SoundBox.getInstance().playSound(1);
                                            }
                                        });
                                        btnPositive.setVisibility(View.VISIBLE);
                                    } else {
                                        // GONE frees the button's space in the layout instead of
                                        // leaving an empty gap.
                                        btnPositive.setVisibility(View.GONE);
                                    }

                                    TextView btnNegative = (TextView) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__negative_button));
                                    if (btnNegative == null) {
                                        btnNegative = (TextView) layout.findViewById(R.id.noah_game__negative_button);
                                    }
                                    WindowUtils.setRippleBackground(btnNegative.getBackground(), btnNegative);
                                    // config negative button
                                    if (negativeText != null) {
                                        // Unlike the positive button, the label is set as is, with
                                        // no auto-sizing or fixed height.
                                        btnNegative.setText(negativeText);
                                        btnNegative.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogInterface.OnClickListener negativeListener = Builder.this.negativeListener;
                                                if (negativeListener != null) {
                                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                                }
                                                dialog.dismiss();

                                                SoundBox.getInstance().playSound(1);
                                            }
                                        });
                                        btnNegative.setVisibility(View.VISIBLE);
                                    } else {
                                        btnNegative.setVisibility(View.GONE);
                                    }

                                    // Repeats the pre-show window setup once content and buttons
                                    // are in place, so the last layout applied is width w, wrap
                                    // height and centred.
                                    if (window != null) {
                                        window.setBackgroundDrawable(new ColorDrawable(0));
                                        window.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        window.setGravity(Gravity.CENTER);
                                    }
                                } else if (negativeListener != null) {
                                    // The dialog cannot be shown: notify the negative listener instead
                                    negativeListener.onClick(null, 0);
                                }
                            }
                        }
                    };
                    break;
                case SCROLL_DIALOG:
                    alerter.alerter = new Action() {
                        @Override
                        public void invoke() {
                            // Unlike DIALOG, there is no check on the activity here; a failure
                            // from show() is logged by the catches below.
                            if (!TextUtils.isEmpty(message)) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(alerter.activity);
                                builder.setCancelable(cancelable);
                                if (cancelable) {
                                    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Cancel calls only the negative listener, whatever
                                            // the button texts. scrollDialog builds it as
                                            // non-cancelable, so this listener is only set for
                                            // other callers, such as fromApiError.
                                            if (negativeListener != null) {
                                                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                            }
                                        }
                                    };
                                    builder.setOnCancelListener(onCancelListener);
                                }

                                final AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(false);
                                Window window = dialog.getWindow();

                                WindowUtils.setAltFocusable(window);
                                try {
                                    dialog.show();
                                    SoundBox.getInstance().playSound(2);
                                } catch (WindowManager.BadTokenException e) {
                                    AlerterLog.logException(e);
                                    return;
                                } catch (Exception e) {
                                    AlerterLog.logException(e);
                                    return;
                                }

                                // Views in this layout are looked up by the app's own ids only,
                                // with no skin-id lookup first.
                                View layout = SkinManager.getInstance().getLayout(alerter.activity, R.layout.noah_game__scroll_dialog, null, false);
                                int w = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__login_alert_dialog_width);
                                ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.setContentView(layout, lps);

                                // Here the window setup happens once, after the content is set,
                                // where DIALOG does it both before and after.
                                if (window != null) {
                                    window.setBackgroundDrawable(new ColorDrawable(0));
                                    window.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    window.setGravity(Gravity.CENTER);
                                }

                                WindowUtils.applyImmersiveMode(window);

                                WindowUtils.clearAltFocusable(window);

                                TextView messageTextView = (TextView) layout.findViewById(R.id.noah_game__aas_alert_message);
                                // Every scroll-dialog message goes through tag parsing, including
                                // a SpannableString, whose spans are dropped.
                                alerter.setRichText(messageTextView, message);

                                TextView btnPositive = (TextView) layout.findViewById(R.id.noah_game__positive_button);
                                // No auto-sizing or fixed height is applied to either button in
                                // this layout.
                                WindowUtils.setRippleBackground(btnPositive.getBackground(), btnPositive);

                                // config positive button
                                if (positiveText != null) {
                                    btnPositive.setText(positiveText);
                                    btnPositive.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogInterface.OnClickListener positiveListener = Builder.this.positiveListener;
                                            if (positiveListener != null) {
                                                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                            }
                                            dialog.dismiss();

                                            SoundBox.getInstance().playSound(1);
                                        }
                                    });
                                    btnPositive.setVisibility(View.VISIBLE);
                                } else {
                                    btnPositive.setVisibility(View.GONE);
                                }

                                TextView btnNegative = (TextView) layout.findViewById(R.id.noah_game__negative_button);
                                WindowUtils.setRippleBackground(btnNegative.getBackground(), btnNegative);

                                // config negative button
                                if (negativeText != null) {
                                    btnNegative.setText(negativeText);
                                    btnNegative.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogInterface.OnClickListener negativeListener = Builder.this.negativeListener;
                                            if (negativeListener != null) {
                                                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                            }
                                            dialog.dismiss();

                                            SoundBox.getInstance().playSound(1);
                                        }
                                    });
                                    btnNegative.setVisibility(View.VISIBLE);
                                } else {
                                    btnNegative.setVisibility(View.GONE);
                                }
                            }
                        }
                    };
                    break;
                default:
                    // NO_ALERTER and any other type give a no-op, so show() does nothing.
                    alerter.alerter = new Action() {
                        @Override
                        public void invoke() {
                        }
                    };
                    break;
            }
            return alerter;
        }


        /**
         * A null error is replaced by a fresh ApiError. onDismiss is called at once when no dialog
         * would appear. For example, a TOAST error with reason "x" calls onDismiss now, and show()
         * later toasts "x". A DIALOG error with an empty reason calls onDismiss now, and show()
         * displays nothing. A DIALOG error with a reason calls onDismiss on OK, or on a back
         * press, which falls through to the positive listener. A SCROLL_DIALOG error calls it only
         * on OK, because its cancel goes to the negative listener.
         */
        public static Alerter fromApiError(Activity activity, ApiError error, DismissListener callback) {
            ApiError safeError = error != null ? error : new ApiError();
            // 如果不用弹窗或者 toast 提示，那么直接执行 onDismiss
            if ((AlertType.NO_ALERTER == safeError.alertType || AlertType.TOAST == safeError.alertType
                    || TextUtils.isEmpty(safeError.getReason())) && callback != null) {
                callback.onDismiss();
            }

            Builder builder = new Builder(activity);
            // The OK label comes from the plugin's "NoahGame" strings, not from this app's
            // resources.
            builder.positiveText = PluginManager.getInstance("NoahGame").getString(activity, R.string.noah_game__confirm_sure);
            builder.setDismissCallback(callback);
            builder.cancelable = true;
            builder.message = safeError.getReason();
            builder.alertType = safeError.alertType;
            return builder.build();
        }


        /**
         * Only the message is set; the toast has no buttons and no callback.
         */
        public static Alerter toast(Activity activity, CharSequence message) {
            Builder builder = new Builder(activity);
            builder.message = message;
            builder.alertType = AlertType.TOAST;
            return builder.build();
        }

        /**
         * One button with no listener, so a click only dismisses the dialog; it is not cancelable,
         * so the back key does nothing.
         */
        public static Alerter scrollDialog(Activity activity, CharSequence message, String positiveText) {
            Builder builder = new Builder(activity);
            builder.message = message;
            builder.positiveText = positiveText;
            builder.positiveListener = null;
            builder.alertType = AlertType.SCROLL_DIALOG;
            builder.cancelable = false;
            return builder.build();
        }

        /**
         * One button; a back press cancels and calls okListener, as traced in the DIALOG cancel
         * listener.
         */
        public static Alerter cancelableDialog(Activity activity, CharSequence message, String positiveText,
                                               DialogInterface.OnClickListener okListener) {
            return createDialog(activity, message, positiveText, okListener, null, null, true);
        }

        /**
         * The same as nonCancelableDialogWithTwoButtons: both pass cancelable false.
         */
        public static Alerter dialogWithTwoButtons(Activity activity, CharSequence message, String okText,
                                                   DialogInterface.OnClickListener okListener, String cancelText, DialogInterface.OnClickListener cancelListener) {
            return createDialog(activity, message, okText, okListener, cancelText, cancelListener, false);
        }

        /**
         * Shared by every DIALOG factory; only the texts, listeners and cancelable differ.
         */
        private static Alerter createDialog(Activity activity, CharSequence message, String okText,
                                            DialogInterface.OnClickListener okListener, String cancelText, DialogInterface.OnClickListener cancelListener, boolean cancelable) {

            Builder builder = new Builder(activity);
            builder.message = message;
            builder.positiveText = okText;
            builder.positiveListener = okListener;
            builder.negativeText = cancelText;
            builder.negativeListener = cancelListener;
            builder.alertType = AlertType.DIALOG;
            builder.cancelable = cancelable;
            return builder.build();
        }

        /**
         * One button; neither the back key nor an outside tap closes the dialog.
         */
        public static Alerter nonCancelableDialog(Activity activity, CharSequence message, String okText,
                                                  DialogInterface.OnClickListener okListener) {
            return createDialog(activity, message, okText, okListener, null, null, false);
        }

        public static Alerter nonCancelableDialogWithTwoButtons(Activity activity, CharSequence message, String okText,
                                                                DialogInterface.OnClickListener okListener, String cancelText,
                                                                DialogInterface.OnClickListener cancelListener) {
            return createDialog(activity, message, okText, okListener, cancelText, cancelListener, false);
        }
    }
}
