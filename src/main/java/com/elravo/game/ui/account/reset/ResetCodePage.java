/*
 * Handles the verification step of a password reset. It tells the user which masked email received
 * a code, accepts a six-digit code, and exchanges it for a ticket. onCreateView builds the views
 * and starts a 60-second countdown that keeps the resend link disabled; the resend link requests a
 * new code and restarts the countdown only on success. Submitting sends info.text and the code in
 * a SecurityEmailTicketRequest, and on success opens scene 114 with the returned ticket. The back
 * view, the close view, the back key and a successful submit each cancel the shared
 * countdownTimer.
 */
package com.elravo.game.ui.account.reset;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.core.bus.EventBus;
import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.account.SecurityEmailTicketRequest;
import com.elravo.game.security.email.SendEmailCodeRequest;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.login2.LoginItemFactory;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.LoadingManager;
import com.elravo.game.widgets.TextHelper;

import org.json.JSONObject;

/**
 * Reset password verification code page
 */
public class ResetCodePage extends SceneBase {

    /**
     * Set at the start of onCreateView and used there to inflate the layout and resolve view ids.
     */
    private SkinManager skinManager;
    /**
     * Replaced by each startCountdown call and null until the first one, which is why
     * cancelCountdown checks it.
     */
    private CountDownTimer countdownTimer;
    /**
     * The resend link. It is assigned in onCreateView, so startCountdown and the timer callbacks
     * check it for null before touching it.
     */
    private TextView codeRetryView;

    /**
     * Disables the resend link and counts down 60 s in 1 s ticks, showing the whole seconds left.
     * When the count ends it re-enables the link, restores its send colour and retry text, and
     * clears config.locked.
     */
    final void startCountdown() {
        if (codeRetryView != null) {
            codeRetryView.setEnabled(false);
        }
        countdownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59,500 ms left shows as "59s".
                String msg = millisUntilFinished / 1000 + "s";
                if (codeRetryView != null) {
                    codeRetryView.setTextColor(SkinManager.getInstance().getColor(R.color
                            .noah_game__inputbox_countdown));
                    codeRetryView.setText(msg);
                }
            }

            @Override
            public void onFinish() {
                if (codeRetryView != null) {
                    // config.locked is cleared both here and in cancelCountdown, so either way the
                    // countdown ends releases it.
                    config.locked = false;
                    codeRetryView.setEnabled(true);
                    codeRetryView.setTextColor(SkinManager.getInstance().getColor(R.color
                            .noah_game__inputbox_send));
                    codeRetryView.setText(activity.getString(R.string.noah_game__safe_mail_code_retry));
                }
            }
        };
        countdownTimer.start();
    }

    /**
     * Stops a running countdown and clears config.locked, and does nothing if no countdown was
     * ever started. The resend link keeps whatever state the countdown last gave it.
     */
    final void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            config.locked = false;
        }
    }

    @Override
    public final View onCreateView(ViewGroup container) {
        skinManager = SkinManager.getInstance();
        View rootView = skinManager.getLayout(activity, R.layout.noah_game__channel_login_platform_reset_code, container, false);
        TextView backView = (TextView) rootView.findViewById(skinManager.getId(R.id.noah_game__back));
        // Widens the back view's touch area by 20 dp on each side.
        ViewUtils.expandViewTouchDelegateDp(backView, 20);
        backView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Stops the timer before leaving so its ticks no longer update this page's resend
                // link.
                cancelCountdown();
                manager.refresh();
            }
        }.setUnShivering());

        TextView closeView = (TextView) rootView.findViewById(skinManager.getId(R.id.noah_game__close));
        ViewUtils.expandViewTouchDelegateDp(closeView, 20);
        closeView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                cancelCountdown();
                // Returns to the scene keyed by config.type, then posts a JSON object with code
                // 10012 on the event bus under the NOAH login type name. Any exception while
                // building or posting it is ignored.
                manager.showByKey(config.type);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("code", 10012);
                    EventBus.getInstance().post(LoginType.NOAH.name(), obj);
                } catch (Exception e) {
                }
            }
        }.setUnShivering());


        TextView tipsView = (TextView) rootView.findViewById(skinManager.getId(R.id.noah_game__login_msg));
        int highlightColor = SkinManager.getInstance().getColor(R.color.noah_game__login_privacy_highlight);
        // Only the masked form of info.text is shown, and that same masked string is the part that
        // gets the highlight colour.
        String highlightText = TextHelper.maskEmail(info.text);
        String tips = activity.getString(R.string.noah_game__safe_mail_send_code_tips, highlightText);
        // If building the coloured spans throws, the exception is logged and the plain tips text
        // is shown instead.
        try {
            tipsView.setText(TextHelper.setColoredSpans(
                    tips, new int[]{highlightColor}, new String[]{highlightText}, null));
        } catch (Exception e) {
            AlerterLog.logException(e);
            tipsView.setText(tips);
        }


        final EditText inputCode = (EditText) rootView.findViewById(skinManager.getId(R.id.noah_game__inputbox_code));
        final ImageView deleteCodeView = (ImageView) rootView.findViewById(skinManager.getId(R.id.noah_game__email_delete));
        deleteCodeView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                inputCode.setText("");
            }
        }.setUnShivering());
        // Shows the clear icon only while the code field has text. Clearing the field through the
        // icon fires this watcher and hides the icon again.
        inputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    deleteCodeView.setVisibility(View.VISIBLE);
                } else {
                    deleteCodeView.setVisibility(View.GONE);
                }
            }
        });
        // Hidden at the start because the field starts empty and the watcher runs only when the
        // text changes.
        deleteCodeView.setVisibility(View.GONE);


        codeRetryView = (TextView) rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__code_retry));
        codeRetryView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Clears any code typed for the earlier send before requesting a new one.
                inputCode.setText("");

                LoadingManager.getInstance().show(activity);
                // Requests a new code for info.text. The loading indicator stays up until one of
                // the callbacks dismisses it.
                SendEmailCodeRequest request = new SendEmailCodeRequest("", "")
                        .withOpType7(info.text);
                request.fetchAsync(new ResultCallback() {
                    @Override
                    public void onError(int code, ApiError error) {
                        LoadingManager.getInstance().dismiss();
                        // Errors flagged as logout go to the manager. Other errors show their
                        // reason as a toast, and an error with no reason shows nothing.
                        if (error != null && error.isLogout()) {
                            manager.onError(error);
                        } else if (error != null && !TextUtils.isEmpty(error.getReason())) {
                            Alerter.Builder.toast(activity, error.getReason()).build();
                        }

                    }

                    @Override
                    public void onSuccess(Object data) {
                        LoadingManager.getInstance().dismiss();
                        // The countdown restarts only after the server accepts the resend, so a
                        // failed request leaves the link enabled.
                        startCountdown();
                    }
                });

            }
        }.setUnShivering());

        Button positiveButton = (Button) rootView.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {

                // The code is trimmed before checking, so " 123456 " passes as 123456. An empty
                // field, or any length other than 6 (for example "12345"), shows a toast and sends
                // no request.
                String inputCodeTxt = inputCode.getText().toString().trim();
                if (TextUtils.isEmpty(inputCodeTxt)) {
                    showToast(activity.getString(R.string.noah_game__safe_mail_code_hint));
                    return;
                }

                if (inputCodeTxt.length() != 6) {
                    showToast(activity.getString(R.string.noah_game__safe_code_format_error));
                    return;
                }

                LoadingManager.getInstance().show(activity);
                SecurityEmailTicketRequest ticketRequest =
                        new SecurityEmailTicketRequest(info.text, inputCodeTxt);
                ticketRequest.fetchAsync(new ResultCallback() {
                    @Override
                    public void onError(int code, ApiError error) {
                        LoadingManager.getInstance().dismiss();
                        // A logout error goes to the manager; other errors show their reason, and
                        // an error without one shows nothing.
                        if (error != null && error.isLogout()) {
                            manager.onError(error);
                        } else if (error != null && !TextUtils.isEmpty(error.getReason())) {
                            showToast(error.getReason());
                        }

                    }

                    @Override
                    public void onSuccess(Object data) {
                        String ticket = (String) data;
                        // The ticket authorizes the password change, so its value is not logged
                        AlerterLog.debug("requestTicket:" + (ticket == null ? "null" : "<redacted>"));
                        LoadingManager.getInstance().dismiss();
                        String title = config.title;
                        String backType = config.type;
                        // Opens scene 114, built with config.title and the new ticket, with its
                        // type set to this page's config.type.
                        SceneInfo info = new SceneInfo(114,
                                LoginItemFactory.createChannelItem(114, "reset_content_platform", title, ticket));
                        info.type = backType;
                        manager.show(info);
                        // Cancelled after the next scene is shown, which also clears
                        // config.locked.
                        cancelCountdown();

                    }
                });
            }
        }.setUnShivering());

        // Starts the countdown as soon as the page is built, so the resend link is disabled for
        // the first 60 seconds.
        startCountdown();
        return rootView;
    }

    @Override
    public final boolean onBackPressed() {
        cancelCountdown();
        manager.refresh();
        return true;
    }

}
