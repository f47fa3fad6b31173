/*
 * Builds the account login scene. It has an account field and a password field, each with a clear
 * icon that shows only while its field holds text, plus a toggle that shows or masks the password
 * and links that open the register and reset scenes through the scene manager. The back arrow and
 * the system back key both go through cancelLogin, which refreshes the manager and posts code
 * 10012 on the event bus under the LoginType.NOAH name. A submit that passes the checks posts to
 * that same key with code 0 and the trimmed credentials, so one subscriber receives either
 * outcome.
 */
package com.elravo.game.ui.account.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elravo.core.bus.EventBus;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.usercenter.PlatformItemFactory;
import com.elravo.game.widgets.TextHelper;

import org.json.JSONObject;

public class LoginPage extends SceneBase {
    private SkinManager skinManager;

    /**
     * Refreshes the manager before building the event, so the scene changes even if building the
     * JSON throws. A JSONException is swallowed by the empty catch, and the bus then gets nothing.
     */
    final void cancelLogin() {
        manager.refresh();
        try {
            JSONObject j = new JSONObject();
            j.put("code", 10012);
            EventBus.getInstance().post(LoginType.NOAH.name(), j);
        } catch (Exception e) {
        }
    }

    @Override
    public final View onCreateView(ViewGroup container) {
        skinManager = SkinManager.getInstance();

        View dialogRoot = skinManager.getLayout(activity, R.layout.noah_game__uc_platform_login, container, false);
        ImageView cancel = dialogRoot.findViewById(skinManager.getId(R.id.noah_game__title_bar_back));
        ViewUtils.expandViewTouchDelegateDp(cancel, 20);
        cancel.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                cancelLogin();
            }
        }.setUnShivering());

        final EditText accountTxt = dialogRoot.findViewById(skinManager.getId(R.id.noah_game__inputbox_account));
        final ImageView email_delete = dialogRoot.findViewById(skinManager.getId(R.id.noah_game__email_delete));
        email_delete.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                accountTxt.setText("");
            }
        }.setUnShivering());
        // The icon starts hidden and the watcher below keeps it in step with the text. Clearing
        // through setText("") fires afterTextChanged with length 0, which hides the icon again.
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
                // Runs after every edit. A paste of any length shows the icon, and deleting the
                // last character hides it.
                if (s.length() > 0) {
                    email_delete.setVisibility(View.VISIBLE);
                } else {
                    email_delete.setVisibility(View.GONE);
                }
            }
        });

        final EditText passwordTxt = dialogRoot.findViewById(skinManager.getId(R.id.noah_game__inputbox_password));
        final ImageView pwd_delete = dialogRoot.findViewById(skinManager.getId(R.id.noah_game__password_delete));
        pwd_delete.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                passwordTxt.setText("");
            }
        }.setUnShivering());
        // Same hidden-until-typed rule as the account clear icon, driven by its own watcher on the
        // password field.
        pwd_delete.setVisibility(View.GONE);
        passwordTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    pwd_delete.setVisibility(View.VISIBLE);
                } else {
                    pwd_delete.setVisibility(View.GONE);
                }
            }
        });

        final ToggleButton pwd_eye = dialogRoot.findViewById(skinManager.getId(R.id.noah_game__password_eye));
        pwd_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked reveals the characters and unchecked masks them, so the toggle's checked
                // state tells which mode the field is in.
                passwordTxt.setTransformationMethod(
                        isChecked ? HideReturnsTransformationMethod.getInstance()
                                : PasswordTransformationMethod.getInstance());
                // Swapping the transformation method can move the cursor. Setting the selection to
                // the text length puts it back after the last character.
                passwordTxt.setSelection(passwordTxt.getText().length());
            }
        });

        // Prefills the account from the scene info when it has text. The watcher fires on setText
        // and shows the clear icon. Focus then moves to the password, the only field left to fill.
        if (!TextUtils.isEmpty(info.text)) {
            accountTxt.setText(info.text);
            accountTxt.clearFocus();
            passwordTxt.requestFocus();
        }

        Button loginBtn = dialogRoot.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        loginBtn.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // Both values are trimmed, so "  abc " is sent as "abc" and input made only of
                // spaces counts as empty.
                final String username = accountTxt.getText().toString().trim();
                final String password = passwordTxt.getText().toString().trim();
                // Only the first failing check shows a toast, in this order: empty account, empty
                // password, then an account that fails TextHelper.isAlphanumeric. The password
                // gets no format check.
                if (TextUtils.isEmpty(username)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_hint));
                } else if (TextUtils.isEmpty(password)) {
                    showToast(activity.getString(R.string.noah_game__noah_password_hint));
                } else if (!TextHelper.isAlphanumeric(username)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_format_error));
                } else {
                    try {
                        JSONObject j = new JSONObject();
                        // Code 0 marks a submit, so the payload looks like
                        // {"code":0,"username":"abc","password":"…"}. This page does not refresh
                        // the manager here, so the scene stays up until the subscriber acts.
                        j.put("code", 0);
                        j.put("username", username);
                        j.put("password", password);
                        EventBus.getInstance().post(LoginType.NOAH.name(), j);
                    } catch (Exception e) {
                    }
                }
            }
        }.setUnShivering());

        TextView register = dialogRoot.findViewById(skinManager.getId(R.id.noah_game__noah_account_register));
        register.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // The register scene is built from this scene's config title and type, so it
                // carries the same type.
                SceneInfo sceneInfo = PlatformItemFactory.createRegisterItem(config.title, config.type);
                manager.show(sceneInfo);
            }
        }.setUnShivering());

        TextView reset = dialogRoot.findViewById(skinManager.getId(R.id.noah_game__noah_account_reset));
        reset.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // The reset scene gets the config title and type, and null for its other two
                // arguments.
                manager.show(PlatformItemFactory.createResetPlatformItem(config.title, config.type, null, null));
            }
        }.setUnShivering());
        return dialogRoot;
    }

    @Override
    public final boolean onBackPressed() {
        // The back key does the same as the back arrow. Returning true marks the key event as
        // handled.
        cancelLogin();
        return true;
    }
}
