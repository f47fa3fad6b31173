/*
 * Builds a password form with an optional old-password field and two new-password fields, each
 * with a clear button that is visible only while its field has text. On submit it checks the
 * input, then sends an UpdatePasswordRequest in one of three ways chosen from the page config:
 * with the old password, with the page's e-mail, or with a ticket taken from the page info. The
 * first two paths then sign in through loginWithNewPassword with the returned name and the new
 * password. The ticket path skips the sign-in. Every success ends by showing a reset-result item
 * that carries a JSON string holding the username and password. The loading dialog stays up across
 * the update and the login, and it is dismissed in whichever callback ends the chain.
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
import com.elravo.core.network.KeyValuePair;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.api.LoginQuest;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.account.UpdatePasswordRequest;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.usercenter.PlatformItemFactory;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.LoadingManager;

import org.json.JSONObject;

import java.util.ArrayList;

public class ResetPasswordPage extends SceneBase {

    private SkinManager skinManager;

    /**
     * Loaded once when the view is created. Its uid and token authenticate the opType 2 and opType
     * 3 requests.
     */
    LoginInfo account;

    /**
     * Set from config.group. It is checked before bindMode on submit, so it wins when both are
     * true.
     */
    boolean bindPlatform = false;
    /**
     * Set from config.type. It selects the e-mail path only when bindPlatform is false.
     */
    boolean bindMode = false;

    @Override
    public final View onCreateView(ViewGroup container) {
        skinManager = SkinManager.getInstance();
        account = StoreManager.getInstance().loadAccount();
        // Each literal comes first in its equals call, so a null group or type gives false instead
        // of throwing.
        bindPlatform = "uc_bind_platform".equals(config.group);
        bindMode = "bind".equals(config.type);
        // Each view id below is passed through skinManager.getId before lookup, so the ids match
        // the layout obtained from the same manager.
        View view = skinManager.getLayout(activity, R.layout.noah_game__uc_platform_reset_content, container, false );

        ImageView backView = view.findViewById(skinManager.getId(R.id.noah_game__title_bar_back));
        ViewUtils.expandViewTouchDelegateDp(backView, 20);
        backView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                // Leaves the page the same way as onBackPressed.
                manager.refresh();
            }
        }.setUnShivering());

        final EditText originInput = view.findViewById(skinManager.getId(R.id.noah_game__inputbox_password_origin));
        final ImageView originDeleteButton = view.findViewById(skinManager.getId(R.id.noah_game__password_delete_origin));
        originDeleteButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                originInput.setText("");
            }
        }.setUnShivering());
        originInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chaSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence chaSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    originDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    originDeleteButton.setVisibility(View.GONE);
                }
            }
        });
        // The watcher reacts only to later edits, so the button is hidden here to match the
        // field's starting state.
        originDeleteButton.setVisibility(View.GONE);
        // The old-password row is shown only in bindPlatform mode, which is also the only mode in
        // which its value is read.
        view.findViewById(skinManager.getId(R.id.noah_game__origin_password)).setVisibility(bindPlatform ? View.VISIBLE : View.GONE);


        final EditText passwordFirstInput = view.findViewById(skinManager.getId(R.id.noah_game__inputbox_password_first));
        final ImageView deletePasswordFirstButton = view.findViewById(skinManager.getId(R.id.noah_game__password_delete_first));
        deletePasswordFirstButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                passwordFirstInput.setText("");
            }
        }.setUnShivering());
        passwordFirstInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chaSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence chaSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    deletePasswordFirstButton.setVisibility(View.VISIBLE);
                } else {
                    deletePasswordFirstButton.setVisibility(View.GONE);
                }
            }
        });
        deletePasswordFirstButton.setVisibility(View.GONE);

        final EditText passwordSecondInput = view.findViewById(skinManager.getId(R.id.noah_game__inputbox_password_second));
        final ImageView deletePasswordSecondButton = view.findViewById(skinManager.getId(R.id.noah_game__password_delete_second));
        deletePasswordSecondButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                passwordSecondInput.setText("");
            }
        }.setUnShivering());
        // This button is hidden before its watcher is attached. The order does not matter, because
        // the watcher only reacts to text changes.
        deletePasswordSecondButton.setVisibility(View.GONE);
        passwordSecondInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chaSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence chaSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    deletePasswordSecondButton.setVisibility(View.VISIBLE);
                } else {
                    deletePasswordSecondButton.setVisibility(View.GONE);
                }
            }
        });
        Button positive = view.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        positive.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                // The inputs are trimmed, so a password made only of spaces counts as empty, and
                // leading or trailing spaces are never sent.
                String passwordFirst = passwordFirstInput.getText().toString().trim();
                String passwordSecond = passwordSecondInput.getText().toString().trim();
                String originPassword = null;
                if(bindPlatform) {
                    originPassword = originInput.getText().toString().trim();
                }
                // The checks run in order: old password (bindPlatform only), then both new fields
                // present, then equality. Example: an empty old password with "abc" and "abd"
                // shows only the old-password toast.
                if(bindPlatform && TextUtils.isEmpty(originPassword)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_input_old_pwd));
                } else if(!TextUtils.isEmpty(passwordFirst) && !TextUtils.isEmpty(passwordSecond)) {
                    if(!passwordFirst.equals(passwordSecond)) {
                        showToast(activity.getString(R.string.noah_game__noah_account_pwd_discord_error));
                    } else {
                        if(bindPlatform) { // requires the old password
                            LoadingManager.getInstance().show(activity);
                            // The new password is kept for the callback, which hands it to the
                            // login so the user signs in with the value just set.
                            String finalPassword = passwordFirst;
                            UpdatePasswordRequest request = new UpdatePasswordRequest(passwordFirst);
                            request.userId = account.uid;
                            request.token = account.token;
                            request.oldPassword = originPassword;
                            // opType 2 is sent together with oldPassword and the stored uid and
                            // token.
                            request.opType = 2;
                            request.fetchAsync(new ResultCallback() {
                                @Override
                                public void onError(int code, ApiError error) {
                                    // The dialog is dismissed first. Logout errors go to
                                    // manager.onError and return before any toast. Other errors
                                    // show a toast only when the reason is non-empty, so a null
                                    // error or an empty reason leaves the form silently as it was.
                                    LoadingManager.getInstance().dismiss();
                                    if(error != null && error.isLogout()) {
                                        manager.onError(error);
                                        return;
                                    }
                                    if(error != null && !TextUtils.isEmpty(error.getReason())) {
                                        showToast(error.getReason());
                                    }
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    // The result is cast to String and used as the login name.
                                    // Data of any other type throws ClassCastException. The
                                    // loading dialog is left up for the login.
                                    String username = (String) data;
                                    loginWithNewPassword(username, finalPassword);
                                }
                            });
                        } else if(bindMode) {
                            LoadingManager.getInstance().show(activity);
                            String finalPassword = passwordFirst;
                            UpdatePasswordRequest request = new UpdatePasswordRequest(passwordFirst);
                            request.userId = account.uid;
                            request.token = account.token;
                            // In bind mode this page carries the verified e-mail (SafeMailCodePage), which op_type 3 sends.
                            request.email = info.text;
                            request.opType = 3;
                            request.fetchAsync(new ResultCallback() {
                                @Override
                                public void onError(int code, ApiError error) {
                                    // Handles errors the same way as the opType 2 path: logout
                                    // errors go to the manager, and other errors toast their
                                    // reason when one is present.
                                    LoadingManager.getInstance().dismiss();
                                    if(error != null && error.isLogout()) {
                                        manager.onError(error);
                                        return;
                                    }
                                    if(error != null && !TextUtils.isEmpty(error.getReason())) {
                                        showToast(error.getReason());
                                    }
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    String nickname = (String) data;
                                    // The returned name and the new password go to the same
                                    // sign-in as the opType 2 path.
                                    loginWithNewPassword(nickname, finalPassword);
                                }
                            });
                        } else { // reset by ticket only
                            LoadingManager.getInstance().show(activity);
                            String finalPassword = passwordFirst;
                            // No uid, token or opType is set here. The only authority sent is the
                            // ticket read from info.text.
                            new UpdatePasswordRequest(passwordFirst)
                                    .withTicket(info.text)
                                    .fetchAsync(new ResultCallback() {
                                        @Override
                                        public void onError(int code, ApiError error) {
                                            LoadingManager.getInstance().dismiss();
                                            if (error != null && error.isLogout()) {
                                                manager.onError(error);
                                                return;
                                            }
                                            if (error != null && !TextUtils.isEmpty(error.getReason())) {
                                                showToast(error.getReason());
                                            }
                                        }

                                        @Override
                                        public void onSuccess(Object data) {
                                            String nickname = (String) data;
                                            // Dismissed here because no login follows on this
                                            // path.
                                            LoadingManager.getInstance().dismiss();
                                            try {
                                                // Builds {"username": name, "password": new
                                                // password}. ResetResultPage reads the username back
                                                // from this string. An exception from put or show is
                                                // caught, and the page stays open.
                                                JSONObject jResult = new JSONObject();
                                                jResult.put("username", nickname);
                                                jResult.put("password", finalPassword);
                                                manager.show(PlatformItemFactory.createResetResultItem(config.group, config.type, jResult.toString()));
                                            } catch (Exception e) {
                                            }
                                        }

                                    });
                        }
                    }
                } else {
                    showToast(activity.getString(R.string.noah_game__noah_account_input_password));
                }
            }
        }.setUnShivering());
        return view;
    }

    // Signs in with the new password; the loading dialog is still showing at this point.
    private void loginWithNewPassword(String username, String password) {
        // Reads the stored account again instead of using the field. When none is stored, a null
        // uid is passed to the login.
        LoginInfo account = StoreManager.getInstance().loadAccount();
        ArrayList<KeyValuePair> postNvs = new ArrayList<>();
        postNvs.add(new KeyValuePair("username", username));
        postNvs.add(new KeyValuePair("password", password));
        // Posts the username and password as a NOAH login in the LOGIN scene.
        new LoginQuest(LoginType.NOAH, account == null ? null : account.uid, FlowScene.LOGIN)
                .addParams(postNvs)
                .fetchAsync(new ResultCallback() {
                    @Override
                    public void onError(int code, ApiError error) {
                        // The loading dialog shown before the password update is closed here on
                        // failure.
                        LoadingManager.getInstance().dismiss();
                        if(error != null && error.isLogout()) {
                            manager.onError(error);
                            return;
                        }
                        if(error != null && !TextUtils.isEmpty(error.getReason())) {
                            // A non-logout error with a reason appears as an alert, and dismissing
                            // the alert calls manager.onError. An error without a reason only
                            // closes the loading dialog.
                            Alerter.Builder.fromApiError(activity, error, new Alerter.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    manager.onError(error);
                                }
                            }).build();
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The dialog is dismissed only after the sign-in succeeds, so it covers
                        // both requests.
                        LoadingManager.getInstance().dismiss();
                        try {
                            // Builds the same credentials JSON as the ticket path, so the result
                            // page parses both alike.
                            JSONObject jResult = new JSONObject();
                            jResult.put("username", username);
                            jResult.put("password", password);
                            manager.show(PlatformItemFactory.createResetResultItem(config.group, config.type, jResult.toString()));
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    public final boolean onBackPressed() {
        // The same exit as the title-bar back arrow.
        manager.refresh();
        return true;
    }

}
