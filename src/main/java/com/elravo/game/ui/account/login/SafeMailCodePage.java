/*
 * Second step of the email flow: shows the masked address from info.text, lets the user request a
 * fresh code, and submits a six-character code. A 60-second CountDownTimer starts as soon as the
 * view is built and keeps the retry view disabled until it finishes. Resending follows the same
 * bind and non-bind split as the reset page (op type 6 with the stored uid and token, or op type 7
 * with empty ones). In bind mode, submission verifies the code with VerifyEmailRequest and
 * forwards the email. Otherwise a SecurityEmailTicketRequest returns a ticket that is forwarded in
 * the email's place. The back icon, the system back key and each successful verification cancel
 * the timer.
 */
package com.elravo.game.ui.account.login;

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

import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.account.SecurityEmailTicketRequest;
import com.elravo.game.security.email.SendEmailCodeRequest;
import com.elravo.game.security.email.VerifyEmailRequest;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.usercenter.PlatformItemFactory;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.LoadingManager;
import com.elravo.game.widgets.TextHelper;

public class SafeMailCodePage extends SceneBase {
    private SkinManager skinManager;

    /**
     * Null until the first startCountDown call, which happens at the end of onCreateView. Each
     * successful resend replaces it with a new timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Kept as a field because the timer callbacks in startCountDown update its text, color and
     * enabled state.
     */
    private TextView codeRetryView;

    boolean bindMode;

    @Override
    public View onCreateView(ViewGroup container) {

        skinManager = SkinManager.getInstance();
        bindMode = "bind".equals(config.type);

        final View rootView = skinManager.getLayout(activity, R.layout.noah_game__uc_platform_reset_code, container, false);
        ImageView btnBack = rootView.findViewById(skinManager.getId(R.id.noah_game__title_bar_back));
        ViewUtils.expandViewTouchDelegateDp(btnBack, 20);
        btnBack.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Stop the timer before leaving so it cannot keep updating this page's retry view.
                // This also resets config.locked.
                cancelCountDown();
                manager.refresh();
            }
        }.setUnShivering());

        TextView msgView = rootView.findViewById(skinManager.getId(R.id.noah_game__login_msg));
        final int color = SkinManager.getInstance().getColor(R.color.noah_game__login_privacy_highlight);
        // Only the masked form is displayed; the unmasked info.text is what every request below
        // sends.
        String email = TextHelper.maskEmail(info.text);
        String text = activity.getString(R.string.noah_game__safe_mail_send_code_tips, email);
        // If coloring the text throws, the exception is logged and the plain text is shown, so the
        // hint still appears.
        try {
            // The masked email is the only span target and uses the single highlight color, so
            // only that part of the message is tinted.
            CharSequence styledMsg = TextHelper.setColoredSpans(text, new int[]{color}, new String[]{email}, null);
            msgView.setText(styledMsg);
        } catch (Exception e) {
            AlerterLog.logException(e);
            msgView.setText(text);
        }

        final EditText codeInput = rootView.findViewById(skinManager.getId(R.id.noah_game__inputbox_code));

        final ImageView deleteButton = rootView.findViewById(skinManager.getId(R.id.noah_game__email_delete));
        deleteButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                codeInput.setText("");
            }
        }.setUnShivering());

        deleteButton.setVisibility(View.GONE);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });

        codeRetryView = rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__code_retry));
        codeRetryView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Clears any code typed for the previous send, since a new code is about to be
                // issued.
                codeInput.setText("");

                final String email = info.text;
                if (bindMode) {
                    // Unlike the reset page, the stored account is read before the loading
                    // indicator is shown. A missing account therefore ends the click with nothing
                    // shown and nothing to dismiss.
                    final LoginInfo loginInfo = StoreManager.getInstance().loadAccount();
                    if (loginInfo == null) {
                        return;
                    }

                    LoadingManager.getInstance().show(activity);

                    final SendEmailCodeRequest request = new SendEmailCodeRequest(loginInfo.uid, loginInfo.token);
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onError(int i, ApiError apiError) {
                            LoadingManager.getInstance().dismiss();
                            if (apiError != null && apiError.isLogout()) {
                                manager.onError(apiError);
                                return;
                            }

                            // A toast is shown only when the error carries a non-empty reason;
                            // otherwise the failure is silent.
                            if (apiError != null && !TextUtils.isEmpty(apiError.getReason())) {
                                Alerter.Builder.toast(activity, apiError.getReason()).build();
                            }
                        }

                        @Override
                        public void onSuccess(Object data) {
                            LoadingManager.getInstance().dismiss();
                            // On success the retry view is disabled again for a new 60 seconds. On
                            // error no timer starts and the view stays enabled, so the user can
                            // try again at once.
                            startCountDown();
                        }
                    };
                    request.withOpType6(email).fetchAsync(callback);
                } else {
                    LoadingManager.getInstance().show(activity);

                    final SendEmailCodeRequest request = new SendEmailCodeRequest("", "");
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onError(int i, ApiError apiError) {
                            LoadingManager.getInstance().dismiss();
                            if (apiError != null && apiError.isLogout()) {
                                manager.onError(apiError);
                                return;
                            }
                            Alerter.Builder.toast(activity, apiError.getReason()).build();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            LoadingManager.getInstance().dismiss();
                            startCountDown();
                        }
                    };
                    // Uses the full address from info.text, not the masked display text.
                    request.withOpType7(email).fetchAsync(callback);
                }
            }
        }.setUnShivering());

        Button btnPositive = rootView.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        btnPositive.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast(activity.getString(R.string.noah_game__safe_mail_code_hint));
                    return;
                }
                // After trimming, the code must be exactly 6 characters: "12345" and "1234567"
                // both get the format error. Only the length is checked, not which characters are
                // used.
                if (code.length() != 6) {
                    showToast(activity.getString(R.string.noah_game__safe_code_format_error));
                    return;
                }

                final String email = info.text;
                if (bindMode) {
                    final LoginInfo loginInfo = StoreManager.getInstance().loadAccount();
                    if (loginInfo == null) {
                        // A missing stored account is reported to the scene manager as an ApiError
                        // with code 10005 rather than as a toast.
                        manager.onError(new ApiError(10005, ""));
                        return;
                    }
                    LoadingManager.getInstance().show(activity);

                    VerifyEmailRequest request = new VerifyEmailRequest(loginInfo.uid, loginInfo.token);
                    // The email is left empty and the request carries the uid, the token and the
                    // code. Op type 6 matches the withOpType6 send used in bind mode.
                    request.email = "";
                    request.verifyCode = code;
                    request.opType = 6;
                    request.fetchAsync(new ResultCallback() {
                        @Override
                        public void onError(int i, ApiError apiError) {
                            LoadingManager.getInstance().dismiss();
                            if (apiError != null && apiError.isLogout()) {
                                manager.onError(apiError);
                                return;
                            }

                            if (apiError != null && !TextUtils.isEmpty(apiError.getReason())) {
                                showToast(apiError.getReason());
                            }
                        }

                        @Override
                        public void onSuccess(Object data) {
                            LoadingManager.getInstance().dismiss();
                            // Bind mode forwards the email to the reset-password page. The timer
                            // is cancelled after navigating, which also clears config.locked.
                            manager.show(PlatformItemFactory.createResetPasswordItem(config.group, config.type, email, null));
                            cancelCountDown();
                        }
                    });
                } else {
                    LoadingManager.getInstance().show(activity);

                    SecurityEmailTicketRequest request = new SecurityEmailTicketRequest(email, code);
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onError(int i, ApiError apiError) {
                            LoadingManager.getInstance().dismiss();
                            if (apiError != null && apiError.isLogout()) {
                                manager.onError(apiError);
                                return;
                            }
                            if (apiError != null && !TextUtils.isEmpty(apiError.getReason())) {
                                showToast(apiError.getReason());
                            }
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // The ticket request's result is taken as a String. It is passed to
                            // the reset-password page in the slot where bind mode passes the
                            // email.
                            String ticket = (String) data;

                            LoadingManager.getInstance().dismiss();
                            manager.show(PlatformItemFactory.createResetPasswordItem(config.group, config.type, ticket, null));
                            cancelCountDown();
                        }
                    };
                    request.fetchAsync(callback);
                }
            }
        }.setUnShivering());

        // Runs once per view creation, so retry is disabled for the first 60 seconds the page is
        // shown.
        startCountDown();

        return rootView;
    }

    /**
     * Disables retry and counts down 60 s in 1 s steps. When it finishes it re-enables retry and
     * clears config.locked. Retry is disabled while a timer runs, so a new timer is only
     * created from the retry view after the previous one has finished.
     */
    final void startCountDown() {
        if (codeRetryView != null) {
            codeRetryView.setEnabled(false);
        }
        // Total length 60000 ms, with onTick called about every 1000 ms.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onFinish() {
                if (codeRetryView != null) {
                    config.locked = false;
                    codeRetryView.setEnabled(true);
                    codeRetryView.setTextColor(SkinManager.getInstance().getColor(R.color.noah_game__inputbox_send));
                    codeRetryView.setText(activity.getString(R.string.noah_game__safe_mail_code_retry));
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 59500 ms left shows as "59s".
                String time = millisUntilFinished / 1000 + "s";
                if (codeRetryView != null) {
                    codeRetryView.setTextColor(SkinManager.getInstance().getColor(R.color.noah_game__inputbox_countdown));
                    codeRetryView.setText(time);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * config.locked is cleared only if a timer was ever created.
     */
    final void cancelCountDown() {
        if (countDownTimer != null) {
            // After cancel, no further onTick or onFinish calls arrive. onFinish would not clear
            // config.locked, which is why it is cleared here.
            countDownTimer.cancel();
            config.locked = false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Matches the back icon: stop the timer, then return through the scene manager and report
        // the key as handled.
        cancelCountDown();
        manager.refresh();
        return true;
    }
}
