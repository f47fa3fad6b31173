/*
 * Collects an email address, checks that it is non-empty and well formed, asks the server to send
 * a verification code to it, and on success opens the reset-verify page for that address. The page
 * runs in one of two modes picked from config.type. In "bind" mode the request is signed with the
 * stored account's uid and token and uses withOpType6. Otherwise it is sent with an empty uid and
 * token and uses withOpType7. Both the title-bar back icon and the system back key return through
 * manager.refresh.
 */
package com.elravo.game.ui.account.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.security.email.SendEmailCodeRequest;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.usercenter.PlatformItemFactory;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.LoadingManager;
import com.elravo.game.widgets.TextHelper;

public class AccountResetPage extends SceneBase {
    private SkinManager skinManager;

    /**
     * Recomputed on every onCreateView; "bind".equals(...) gives false when config.type is null,
     * so a missing type falls into the non-bind branch.
     */
    boolean bindMode;

    @Override
    public View onCreateView(ViewGroup container) {
        skinManager = SkinManager.getInstance();
        bindMode = "bind".equals(config.type);
        final View rootView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__uc_platform_reset, container, false);
        ImageView btnBack = rootView.findViewById(skinManager.getId(R.id.noah_game__title_bar_back));
        ViewUtils.expandViewTouchDelegateDp(btnBack, 20);
        btnBack.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                manager.refresh();
            }
        }.setUnShivering());

        final EditText accountInput = rootView.findViewById(skinManager.getId(R.id.noah_game__inputbox_account));

        final ImageView deleteButton = rootView.findViewById(skinManager.getId(R.id.noah_game__email_delete));
        deleteButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                accountInput.setText("");
            }
        });

        // Starts hidden, and the watcher below shows it only while the field holds text. Tapping
        // it calls setText(""), which fires afterTextChanged with length 0 and hides it again.
        deleteButton.setVisibility(View.GONE);
        accountInput.addTextChangedListener(new TextWatcher() {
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

        Button btnPositive = rootView.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        btnPositive.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                String text = accountInput.getText().toString().trim();
                // The empty check runs before the format check, so a blank field gets the "input
                // email" prompt rather than the format error.
                if (TextUtils.isEmpty(text)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_input_email));
                    return;
                }
                if (!TextHelper.isValidEmail(text)) {
                    showToast(activity.getString(R.string.noah_game__safe_mail_format_error));
                    return;
                }

                // Final copy so both async callbacks can hand the same address to the next page.
                final String account = text;

                if (bindMode) {
                    // The loading indicator is shown before the stored account is read. If there
                    // is no stored account it is dismissed again and the click ends with no
                    // message.
                    LoadingManager.getInstance().show(activity);
                    final LoginInfo loginInfo = StoreManager.getInstance().loadAccount();
                    if (loginInfo == null) {
                        LoadingManager.getInstance().dismiss();
                        return;
                    }
                    final SendEmailCodeRequest request = new SendEmailCodeRequest(loginInfo.uid, loginInfo.token);
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onError(int i, ApiError apiError) {
                            LoadingManager.getInstance().dismiss();
                            // Logout errors go to the scene manager instead of a toast, and the
                            // return skips the toast.
                            if (apiError != null && apiError.isLogout()) {
                                manager.onError(apiError);
                                return;
                            }

                            Alerter.Builder.toast(activity, apiError.getReason()).build();
                        }

                        @Override
                        public void onSuccess(Object data) {
                            LoadingManager.getInstance().dismiss();
                            // Passes config.group and config.type forward, so the next page sees
                            // the same bind or non-bind mode and the address just entered.
                            manager.show(PlatformItemFactory.createResetVerifyItem(config.group, config.type, account));
                        }
                    };
                    request.withOpType6(text).fetchAsync(callback);
                } else {
                    LoadingManager.getInstance().show(activity);

                    // No session is used here, so uid and token are empty and the code is
                    // requested with op type 7.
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
                            manager.show(PlatformItemFactory.createResetVerifyItem(config.group, config.type, account));
                        }
                    };
                    request.withOpType7(text).fetchAsync(callback);
                }
            }
        });
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back key as handled; it behaves the same as the title-bar back
        // icon.
        manager.refresh();
        return true;
    }
}
