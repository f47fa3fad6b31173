/*
 * Shows the screen where an emailed verification code is entered, with a resend button and a
 * 60-second resend countdown. onCreateView picks the address and tip text from config.code, then
 * wires the resend, clear and next buttons. Resend builds a SendEmailCodeRequest whose op type
 * depends on the code. Next sends a RestoreEmailRequest for code 322 and a VerifyEmailRequest
 * otherwise. A successful verify asks SecurityMailItems.getNextItem for the following scene and
 * shows it through manager. config.locked is shared by the resend callback, the countdown and view
 * creation, so a page rebuilt while locked restarts the countdown.
 */
package com.elravo.game.ui.security;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.elravo.game.security.email.EmailRestoreResult;
import com.elravo.game.security.email.RestoreEmailRequest;
import com.elravo.game.security.email.SendEmailCodeRequest;
import com.elravo.game.security.email.VerifyEmailRequest;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.LoadingManager;
import com.elravo.game.widgets.TextHelper;

// 输入验证码场景
public class SecurityCodePage extends SceneBase {
    /**
     * Address the page works on: config.email for codes 302, 314, 322 and 332, and the stored
     * account's securityEmail for 311 and 312; any other code leaves it null.
     */
    private String target;
    private EditText codeInput;
    /**
     * Resend control; startCountdown disables it and writes the seconds left into it until the
     * timer finishes.
     */
    private TextView retryButton;
    /**
     * Last timer started by startCountdown; cancelCountdown stops it.
     */
    private CountDownTimer countdownTimer;
    /**
     * Stored account, loaded when the view is built and reloaded after a successful verify; its
     * uid and token sign the send and verify requests, with empty strings used when no account is
     * stored.
     */
    LoginInfo userInfo;

    @Override
    public final View onCreateView(ViewGroup container) {
        userInfo = StoreManager.getInstance().loadAccount();
        SkinManager skinManager = SkinManager.getInstance();
        View view = skinManager.getLayout(activity, R.layout.noah_game__security_mail_code_input, container, false);

        // 返回按钮
        ImageView backButton = view.findViewById(skinManager.getId(R.id.noah_game__title_bar_back));
        ViewUtils.expandViewTouchDelegateDp(backButton, 20);
        backButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                goBack();
            }
        }.setUnShivering());
        // 标题
        TextView title = view.findViewById(skinManager.getId(R.id.noah_game__title_bar_title));
        title.setText(info.text);

        // 标题、邮箱提示
        TextView tipsTxt = view.findViewById(skinManager.getId(R.id.noah_game__tips));
        TextView safeMailTxt = view.findViewById(skinManager.getId(R.id.noah_game__safe_mail));
        // Codes 302 and 314 highlight the target inside the send tip and hide the separate address
        // label; 311 and 312 show the stored address in full, while 322 and 332 mask it with
        // TextHelper.maskEmail.
        switch (config.code) {
            case 302:
            case 314:
                target = config.email;
                int emailColor = skinManager.getColor(R.color.noah_game__uc_security_email_highlight);
                String defaultTips = activity.getString(R.string.noah_game__safe_mail_send_code_tips, target);
                SpannableString spannableString = new SpannableString(defaultTips);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(emailColor);
                // The span covers only the first occurrence of the address in the formatted tip;
                // if it starts at index 12 and is 15 characters long, characters 12 to 26 take the
                // highlight color.
                int index = defaultTips.indexOf(target);
                spannableString.setSpan(colorSpan, index, index + target.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                AlerterLog.debug("tips:" + defaultTips);
                tipsTxt.setText(spannableString);
                safeMailTxt.setVisibility(View.GONE);
                break;
            case 312:
                String setting = activity.getString(R.string.noah_game__safe_mail_edit_tips);
                target = userInfo.securityEmail;
                tipsTxt.setText(setting);
                safeMailTxt.setText(activity.getString(R.string.noah_game__safe_mail_current, target));
                safeMailTxt.setVisibility(View.VISIBLE);
                break;
            case 322:
            case 332:
                target = config.email;
                String unbind = activity.getString(R.string.noah_game__safe_mail_unbind_code_tips);
                tipsTxt.setText(unbind);
                safeMailTxt.setText(activity.getString(R.string.noah_game__safe_mail_current, TextHelper.maskEmail(target)));
                safeMailTxt.setVisibility(View.VISIBLE);
                break;
            case 311:
                String edit = activity.getString(R.string.noah_game__safe_mail_unbind_code_tips);
                target = userInfo.securityEmail;
                tipsTxt.setText(edit);
                safeMailTxt.setText(activity.getString(R.string.noah_game__safe_mail_current, target));
                safeMailTxt.setVisibility(View.VISIBLE);
                break;
            // Any other code leaves both text views untouched and target unset.
            default:
                // do nothing
                break;
        }
        // 验证码输入框
        codeInput = view.findViewById(skinManager.getId(R.id.noah_game__inputbox_code));
        // 清空按钮
        TextView deleteButton = view.findViewById(skinManager.getId(R.id.noah_game__delete));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int l, int c, int a) {
            }

            @Override
            public void onTextChanged(CharSequence s, int l, int c, int a) {
            }

            @Override
            public void afterTextChanged(Editable input) {
                // The clear button shows only while the box holds at least one character, so
                // clearing the text also hides it.
                deleteButton.setVisibility(!TextUtils.isEmpty(input) ? View.VISIBLE : View.GONE);
            }
        });
        // 重发按钮
        retryButton = view.findViewById(skinManager.getId(R.id.noah_game__code_retry));
        retryButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                // The old input is cleared on every resend, before any request is built.
                codeInput.setText("");
                LoadingManager.getInstance().show(activity);
                // Loading is shown before the code is checked; the branches for 321 and for 301,
                // 303, 313 and 315 dismiss it at once, and the sending branches dismiss it in the
                // callback.
                SendEmailCodeRequest request = new SendEmailCodeRequest(null != userInfo ? userInfo.uid : "", null != userInfo ? userInfo.token : "");
                // Op type by scene code: 302 uses withOpType1, 314 withOpType2, 312 withOpType3,
                // 322 withOpType4 and 332 withOpType5, each given config.email; every other code
                // sends nothing.
                if (config.code == 321) {
                    LoadingManager.getInstance().dismiss();
                    request = null;
                } else if (config.code == 322) {
                    request = request.withOpType4(config.email);
                } else if (config.code == 332) {
                    request = request.withOpType5(config.email);
                } else if (config.code == 301
                           || config.code == 303
                           || config.code == 313
                           || config.code == 315) {
                    LoadingManager.getInstance().dismiss();
                    request = null;
                } else if (config.code == 302) {
                    request = request.withOpType1(config.email);
                } else if (config.code == 312) {
                    request = request.withOpType3(config.email);
                } else if (config.code == 314) {
                    request = request.withOpType2(config.email);
                } else {
                    request = null;
                }
                if (request != null) {
                    request.fetchAsync(new ResultCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            LoadingManager.getInstance().dismiss();
                            // Marks the scene locked so a rebuilt view restarts the countdown;
                            // onFinish and cancelCountdown clear the flag.
                            config.locked = true;
                        }

                        @Override
                        public void onError(int errorCode, ApiError error) {
                            LoadingManager.getInstance().dismiss();
                            // Logout errors go to manager.onError; other errors toast only when
                            // they carry a reason, and errors with no reason pass silently.
                            if (error != null && error.isLogout()) {
                                manager.onError(error);
                            } else if (error != null && !TextUtils.isEmpty(error.getReason())) {
                                Alerter.Builder.toast(activity, error.getReason()).show();
                            }
                        }
                    });
                }
                // The countdown starts on every resend tap, whether or not a request was sent and
                // before any reply arrives.
                startCountdown();
            }
        }.setUnShivering());

        // Starts hidden because the box is empty when the view is built.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                codeInput.setText("");
            }
        }.setUnShivering());
        // 下一步按钮
        Button nextStepButton = view.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        nextStepButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                // Trimmed before the checks: " 12345 " becomes "12345", length 5, and gets the
                // format error toast; only exactly six characters go on to a request.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    // An empty box shows the input's hint text as the toast message.
                    Alerter.Builder.toast(activity, codeInput.getHint().toString()).show();
                } else if(code.length() != 6){
                    Alerter.Builder.toast(activity, activity.getString(skinManager.getId(R.string.noah_game__safe_code_format_error))).show();
                } else {
                    LoadingManager.getInstance().show(activity);
                    // Code 322 checks the code with RestoreEmailRequest against config.email;
                    // every other code goes through VerifyEmailRequest.
                    if (config.code == 322) {
                        RestoreEmailRequest restoreEmailRequest = new RestoreEmailRequest(code, config.email);
                        restoreEmailRequest.fetchAsync(new ResultCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                EmailRestoreResult emailRestoreResult = (EmailRestoreResult) response;
                                // The result counts only if both sdkToken and userId are
                                // non-empty; otherwise loading is dismissed and nothing else
                                // happens.
                                if (emailRestoreResult != null && !TextUtils.isEmpty(emailRestoreResult.sdkToken)
                                    && !TextUtils.isEmpty(emailRestoreResult.userId)) {
                                    // Login happens only from this dialog's confirm click.
                                    Alerter.Builder.nonCancelableDialog(activity, emailRestoreResult.message, activity.getString(R.string.noah_game__confirm_sure),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // saveAccount runs before manager.onAction, so the
                                                    // stored account already holds the restored id and
                                                    // token when the token login is requested.
                                                    LoginInfo loginInfo = new LoginInfo(
                                                            emailRestoreResult.userId,
                                                            emailRestoreResult.sdkToken,
                                                            null, null,
                                                            null,
                                                            LoginType.UNKNOWN,
                                                            null,
                                                            2,
                                                            102,
                                                            null);
                                                    StoreManager.getInstance().saveAccount(loginInfo);
                                                    manager.onAction(FlowScene.LOGIN, emailRestoreResult.userId, LoginType.TOKEN);
                                                }
                                            }).show();
                                } else {
                                    LoadingManager.getInstance().dismiss();
                                }
                            }

                            @Override
                            public void onError(int errorCode, ApiError error) {
                                LoadingManager.getInstance().dismiss();
                                if (error != null && error.isLogout()) {
                                    manager.onError(error);
                                } else if (error != null && !TextUtils.isEmpty(error.getReason()) && activity != null && !activity.isFinishing()) {
                                    Alerter.Builder.fromApiError(activity, error, new Alerter.DismissListener() {
                                        @Override
                                        public void onDismiss() {

                                        }
                                    }).show();
                                }
                            }
                        });
                    } else {
                        // Signed with the stored uid and token; email, code and op type are filled
                        // in per scene code below.
                        VerifyEmailRequest verifyEmailRequest = new VerifyEmailRequest(null != userInfo ? userInfo.uid : "", null != userInfo ? userInfo.token : "");
                        ResultCallback callback = new ResultCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                LoadingManager.getInstance().dismiss();
                                // Reloads the stored account once the verify succeeds, before
                                // moving on.
                                userInfo = StoreManager.getInstance().loadAccount();
                                // getNextItem maps 302 to 303, 312 to 313, 314 to 315 and 332 to
                                // 333; on null the page stays and the countdown keeps running.
                                SceneInfo entry = SecurityMailItems.getNextItem(config);
                                if (null != entry) {
                                    // The current scene's email is carried on to the next scene.
                                    entry.email = config.email;
                                    manager.show(entry);
                                    // The countdown is cancelled and config.locked cleared only
                                    // after the next scene is shown.
                                    cancelCountdown();
                                }
                            }

                            @Override
                            public void onError(int errorCode, ApiError error) {
                                LoadingManager.getInstance().dismiss();
                                if (error != null && error.isLogout()) {
                                    manager.onError(error);
                                } else if (error != null && !TextUtils.isEmpty(error.getReason()) && activity != null && !activity.isFinishing()) {
                                    Alerter.Builder.fromApiError(activity, error, new Alerter.DismissListener() {
                                        @Override
                                        public void onDismiss() {

                                        }
                                    }).show();
                                }
                            }
                        };
                        // Per code: 302 and 314 send config.email with op types 1 and 2; 312 and
                        // 332 send an empty email with op types 3 and 5; other codes only dismiss
                        // loading.
                        if (config.code == 302) {
                            verifyEmailRequest.email = config.email;
                            verifyEmailRequest.verifyCode = code;
                            verifyEmailRequest.opType = 1;
                            verifyEmailRequest.fetchAsync(callback);
                        } else if (config.code == 312) {
                            verifyEmailRequest.email = "";
                            verifyEmailRequest.verifyCode = code;
                            verifyEmailRequest.opType = 3;
                            verifyEmailRequest.fetchAsync(callback);
                        } else if (config.code == 314) {
                            verifyEmailRequest.email = config.email;
                            verifyEmailRequest.verifyCode = code;
                            verifyEmailRequest.opType = 2;
                            verifyEmailRequest.fetchAsync(callback);
                        } else if (config.code == 332) {
                            verifyEmailRequest.email = "";
                            verifyEmailRequest.verifyCode = code;
                            verifyEmailRequest.opType = 5;
                            verifyEmailRequest.fetchAsync(callback);
                        } else {
                            LoadingManager.getInstance().dismiss();
                        }
                    }
                }
            }
        }.setUnShivering());
        // Resumes the countdown when the scene is still locked from an earlier resend; it restarts
        // from the full 60 seconds, not from the time that was left.
        if (config.locked) {
            startCountdown();
        }
        return view;
    }

    /**
     * Disables resend and runs a 60-second timer that ticks once per second; onFinish clears
     * config.locked and restores the resend text, color and enabled state.
     */
    private void startCountdown() {
        if (null != retryButton) {
            retryButton.setEnabled(false);
        }
        countdownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division drops the fraction: 42,300 ms left shows "42s".
                String countdown = l / 1000 + "s";
                if (null != retryButton) {
                    retryButton.setTextColor(SkinManager.getInstance().getColor(R.color.noah_game__inputbox_countdown));
                    retryButton.setText(countdown);
                }
            }

            @Override
            public void onFinish() {
                if (null != retryButton) {
                    config.locked = false;
                    retryButton.setEnabled(true);
                    retryButton.setTextColor(SkinManager.getInstance().getColor(R.color.noah_game__inputbox_send));
                    retryButton.setText(activity.getString(R.string.noah_game__safe_mail_code_retry));
                }
            }
        }.start();
    }

    /**
     * Stops the timer and clears config.locked; if no timer was ever started it does nothing, and
     * locked stays as it was.
     */
    final void cancelCountdown() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
            config.locked = false;
        }
    }

    /**
     * Returns true to consume the back key after running the same path as the back icon.
     */
    @Override
    public final boolean onBackPressed() {
        goBack();
        return true;
    }

    /**
     * Refreshes through the manager, then cancels the countdown so leaving clears the lock and a
     * later view build does not resume it.
     */
    private void goBack() {
        manager.refresh();
        cancelCountdown();
    }
}
