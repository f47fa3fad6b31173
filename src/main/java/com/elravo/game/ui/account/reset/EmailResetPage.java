/*
 * Builds the scene that asks for an email address to reset a password. The back arrow and back key
 * refresh the manager. The close button returns to the scene keyed by config.type and posts code
 * 10012 under LoginType.NOAH, as the login scene's cancel does. A submit that passes the checks
 * shows a loading indicator and sends a SendEmailCodeRequest with withOpType7(account)
 * asynchronously. On success it opens scene 113 ("reset_verify_platform") carrying the address; on
 * error it passes logout errors to the manager and toasts any other reason.
 */
package com.elravo.game.ui.account.reset;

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
import com.elravo.game.security.email.SendEmailCodeRequest;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.login2.LoginItemFactory;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.LoadingManager;
import com.elravo.game.widgets.TextHelper;

import org.json.JSONObject;

public class EmailResetPage extends SceneBase {
    private SkinManager skinManager;

    @Override
    public final View onCreateView(ViewGroup container) {
        skinManager = SkinManager.getInstance();
        View contentView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__channel_login_platform_reset, container, false);
        TextView backButton = contentView.findViewById(skinManager.getId(R.id.noah_game__back));
        ViewUtils.expandViewTouchDelegateDp(backButton, 20);
        backButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                manager.refresh();
            }
        }.setUnShivering());
        TextView closeButton = contentView.findViewById(skinManager.getId(R.id.noah_game__close));
        ViewUtils.expandViewTouchDelegateDp(closeButton, 20);
        closeButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // Switches scenes before building the JSON, so the switch happens even if the put
                // throws and the event is dropped.
                manager.showByKey(config.type);
                try {
                    JSONObject j = new JSONObject();
                    j.put("code", 10012);
                    EventBus.getInstance().post(LoginType.NOAH.name(), j);
                } catch (Exception e) {
                }
            }
        }.setUnShivering());

        final EditText accountTxt = contentView.findViewById(skinManager.getId(R.id.noah_game__inputbox_account));
        final ImageView email_delete = contentView.findViewById(skinManager.getId(R.id.noah_game__email_delete));
        email_delete.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                accountTxt.setText("");
            }
        });
        // Hidden until the field holds text; the watcher below shows it for any non-empty text and
        // hides it when the field is empty.
        email_delete.setVisibility(View.GONE);
        accountTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    email_delete.setVisibility(View.VISIBLE);
                } else {
                    email_delete.setVisibility(View.GONE);
                }
            }
        });
        Button loginBtn = contentView.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        loginBtn.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // Trimmed before validation, so surrounding spaces neither fail the email check
                // nor reach the request.
                final String account = accountTxt.getText().toString().trim();
                // Only the first failing check shows a toast: an empty field first, then an
                // address that fails TextHelper.isValidEmail. No request is sent in either case.
                if (TextUtils.isEmpty(account)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_input_email));
                } else if (!TextHelper.isValidEmail(account)) {
                    showToast(activity.getString(R.string.noah_game__safe_mail_format_error));
                } else {
                    // Shown before the async call and dismissed first thing in both callbacks, so
                    // the indicator goes away on every response.
                    LoadingManager.getInstance().show(activity);
                    SendEmailCodeRequest request = new SendEmailCodeRequest("", "");
                    request.withOpType7(account).fetchAsync(new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            LoadingManager.getInstance().dismiss();
                            // Scene 113 is used both as the SceneInfo id and as the channel item's
                            // id. The validated address is passed along so the next scene knows
                            // which mailbox received the code.
                            SceneInfo sceneInfo = new SceneInfo(113,
                                    LoginItemFactory.createChannelItem(113,
                                            "reset_verify_platform", config.title, account));
                            // Copies this scene's type onto the new scene, so the next scene
                            // carries the same config.type that this scene's close button uses.
                            sceneInfo.type = config.type;
                            manager.show(sceneInfo);
                        }

                        @Override
                        public void onError(int code, ApiError error) {
                            LoadingManager.getInstance().dismiss();
                            // Errors that report a logout go to manager.onError. Every other error
                            // is shown as a toast of its reason, and the user stays on this scene
                            // to retry.
                            if (error != null && error.isLogout()) {
                                manager.onError(error);
                            } else
                                Alerter.Builder.toast(activity, error.getReason()).build();
                        }
                    });
                }
            }
        });

        return contentView;
    }

    @Override
    public final boolean onBackPressed() {
        manager.refresh();
        return true;
    }

}
