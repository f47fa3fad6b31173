/*
 * Shows one email input screen whose hint, tips and server request all depend on config.code.
 * onCreateView loads the stored account, inflates the skinned layout and wires the back, clear and
 * submit buttons. On submit it validates the trimmed address, stores it in config.email, shows a
 * loading indicator and sends a SendEmailCodeRequest whose operation type is chosen by
 * config.code. On success it asks SecurityMailItems for the next scene, copies the email into it
 * and shows it. Errors either go to the manager as a logout or appear as an API error alert.
 */
package com.elravo.game.ui.security;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.elravo.game.security.email.SendEmailCodeRequest;
import com.elravo.game.app.SessionState;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.LoadingManager;

/**
 * 安全中心-绑定邮箱、重设邮箱、解绑邮件
 *
 */
public class SecurityMailInputPage extends SceneBase {

    /**
     * Read by the submit handler and cleared by the delete button, both of which run after
     * onCreateView has returned.
     */
    private EditText mailInput;

    /**
     * Loaded in onCreateView and may be null, in which case the request is sent with an empty uid
     * and token.
     */
    private LoginInfo flowInfo;

    public static boolean isValidEmail(String e) {
        if (TextUtils.isEmpty(e)) {
            return false;
        }
        boolean isValidFormat = true;
        try {
            if (!e.matches("(^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$)")) {
                isValidFormat = false;
            }
        } catch (Exception e1) {
            isValidFormat = true;
        }
        return isValidFormat;
    }

    @Override
    public final View onCreateView(ViewGroup parent) {
        // The window pans instead of resizing when the keyboard opens, and the keyboard stays
        // hidden when the page first gains focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        flowInfo = StoreManager.getInstance().loadAccount();
        View contentView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__security_mail_input, parent, false);

        final ImageView backButton = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_back));
        ViewUtils.expandViewTouchDelegateDp(backButton, 20);
        backButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                navigateBack();
            }
        }.setUnShivering());
        // With no group on the config the back button is hidden, but the hardware back key still
        // runs navigateBack through onBackPressed.
        if (TextUtils.isEmpty(config.group)) {
            backButton.setVisibility(View.GONE);
        }
        ((TextView) contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_title))).setText(info.text);

        final TextView tips = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__tips));
        mailInput = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__mail_input));

        StringBuilder dialogTipBuilder = new StringBuilder();
        // Codes without a case here leave the layout's own hint and tips in place. In the builder
        // branches, two string resources are joined with a newline.
        switch (config.code) {
            case 301:
                mailInput.setHint(SkinManager.getInstance().getId(R.string.noah_game__safe_mail_setting_hint));

                dialogTipBuilder.append(activity.getString(R.string.noah_game__safe_mail_setting_tips))
                        .append("\n").append(activity.getString(R.string.noah_game__safe_mail_promise));
                tips.setText(dialogTipBuilder.toString());
                break;
            case 313:
                //其实是设置邮箱
                mailInput.setHint(SkinManager.getInstance().getId(R.string.noah_game__safe_mail_new_hint));

                dialogTipBuilder.append(activity.getString(R.string.noah_game__safe_mail_setting_tips));
                dialogTipBuilder.append("\n").append(activity.getString(R.string.noah_game__safe_mail_promise));
                tips.setText(dialogTipBuilder.toString());
                break;
            case 311:
                mailInput.setHint(activity.getString(R.string.noah_game__safe_mail_retrieving_hint));
                tips.setText(activity.getString(R.string.noah_game__safe_mail_edit_email_tips));
                break;
            case 321:
                mailInput.setHint(SkinManager.getInstance().getId(R.string.noah_game__safe_mail_retrieving_hint));
                SessionState runtimeConfig = SdkContext.getRuntimeConfig();
                // restoreType falls back to 0 when no game config is loaded, and 0 selects the
                // plain retrieving tips. Any other value selects the with_bind tips string.
                int hideEmail = runtimeConfig.gameConfig != null ? runtimeConfig.gameConfig.restoreType : 0;
                if (hideEmail == 0) {
                    tips.setText(activity.getString(R.string.noah_game__safe_mail_retrieving_tips));
                } else {
                    tips.setText(activity.getString(R.string.noah_game__safe_mail_retrieving_with_bind_tips));
                }
                break;
            case 331:
                //解绑邮箱
                mailInput.setHint(activity.getString(R.string.noah_game__safe_mail_retrieving_hint));
                tips.setText(activity.getString(R.string.noah_game__safe_mail_unbind_email_tips));
                break;
        }

        final TextView deleteButton = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__delete));
        // Starts hidden. The TextWatcher below shows it only while the field holds text.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                mailInput.setText("");
            }
        }.setUnShivering());

        Button nextTv = contentView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__positive_button));
        nextTv.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The input is trimmed, so a field of only spaces counts as empty and the toast
                // repeats the field's hint.
                final String mail = mailInput.getText().toString().trim();
                if (TextUtils.isEmpty(mail)) {
                    Alerter.Builder.toast(activity, mailInput.getHint().toString()).build();
                    return;
                }

                if (!isValidEmail(mail)) {
                    Alerter.Builder.toast(activity, activity.getString(SkinManager.getInstance().getId(R.string.noah_game__safe_mail_format_error))).build();
                    return;
                }

                // Stored on the shared config before the request so that onSuccess can copy it
                // into the next scene.
                config.email = mail;

                LoadingManager.getInstance().show(activity);
                // A missing account falls back to an empty uid and token rather than skipping the
                // request.
                final SendEmailCodeRequest request = new SendEmailCodeRequest(flowInfo != null ? flowInfo.uid : "",
                        flowInfo != null ? flowInfo.token : "");
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onError(int statusCode, final ApiError error) {
                        LoadingManager.getInstance().dismiss();
                        // Logout errors are handed to the manager. Other errors show an alert only
                        // when they carry a reason and the activity is not finishing; in every
                        // case the loading indicator has already been dismissed.
                        if (error != null && error.isLogout()) {
                            manager.onError(error);
                        } else {
                            if (error != null && !TextUtils.isEmpty(error.getReason())) {
                                if (activity != null && !activity.isFinishing()) {
                                    Alerter.Builder.fromApiError(activity, error, new Alerter.DismissListener() {
                                        @Override
                                        public void onDismiss() {
                                        }
                                    }).build();
                                }
                                return;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        LoadingManager.getInstance().dismiss();

                        // When SecurityMailItems returns no next scene, this page simply stays on
                        // screen. Otherwise the next scene receives the email and is flagged
                        // locked before it is shown.
                        SceneInfo next = SecurityMailItems.getNextItem(config);
                        if (next != null) {
                            next.email = config.email;
                            next.locked = true;
                            manager.show(next);
                        }
                    }
                };
                // Each code maps to one operation-type builder, and 311 and 312 share withOpType3.
                // Unmatched codes dismiss the loading indicator at once, since no request is sent
                // and no callback will arrive.
                switch (config.code) {
                    case 301:
                        request.withOpType1(config.email).fetchAsync(callback);
                        break;
                    case 313:
                        request.withOpType2(config.email).fetchAsync(callback);
                        break;
                    case 311:
                        request.withOpType3(config.email).fetchAsync(callback);
                        break;
                    case 312:
                        request.withOpType3(config.email).fetchAsync(callback);
                        break;
                    case 321:
                        request.withOpType4(config.email).fetchAsync(callback);
                        break;
                    case 331:
                        request.withOpType5(config.email).fetchAsync(callback);
                        break;
                    default:
                        LoadingManager.getInstance().dismiss();
                        break;
                }
            }
        }.setUnShivering());
        mailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A null editable is treated as empty, which keeps the delete button hidden.
                deleteButton.setVisibility(!TextUtils.isEmpty(editable != null?editable.toString():"") ? View.VISIBLE : View.GONE);
            }
        });

        return contentView;
    }

    /**
     * Returns to the info group only when it is exactly home or switch. Any other group, including
     * null, falls back to the key in config.type.
     */
    private void navigateBack() {
        if (info != null && info.group != null && (info.group.equals("home") || info.group.equals("switch"))) {
            manager.showByKey(info.group);
        } else {
            manager.showByKey(config.type);
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Returning true marks the back press as handled once navigateBack has chosen the target
        // scene.
        navigateBack();
        return true;
    }
}
