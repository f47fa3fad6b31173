/*
 * Builds a sign-in page with an account field, a password field (each with a clear icon), a
 * show-password toggle, and links that open register and reset scenes. Results leave through
 * EventBus under the LoginType.NOAH name as a JSONObject: code 0 with username and password when
 * the login button's checks pass, or code 10012 when the page is closed by the back label, the
 * close label or the system back key. Every layout and view id is resolved through skinManager,
 * which onCreateView sets before any lookup.
 */
package com.elravo.game.ui.account.reset;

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
import com.elravo.game.ui.login2.LoginItemFactory;
import com.elravo.game.widgets.TextHelper;

import org.json.JSONObject;

public class ChannelLoginPage extends SceneBase {
    private SkinManager skinManager;

    /**
     * Returning true reports the back key as consumed, so closing goes only through
     * dismissAndNotify.
     */
    @Override
    public final boolean onBackPressed() {
        dismissAndNotify();
        return true;
    }

    // refreshes the scene stack and reports the closed page to the login flow
    final void dismissAndNotify() {
        // The scene manager is refreshed before the event is posted, so the stack is updated
        // before listeners on the login flow react.
        manager.refresh();
        // JSONObject.put declares a checked JSONException; if it is thrown, nothing is posted and
        // the page is still refreshed away.
        try {
            JSONObject object = new JSONObject();
            object.put("code", 10012);
            EventBus.getInstance().post(LoginType.NOAH.name(), object);
        } catch (Exception ignore) {

        }
    }

    @Override
    public final View onCreateView(ViewGroup group) {
        skinManager = SkinManager.getInstance();
        final View view = skinManager.getLayout(activity, R.layout.noah_game__channel_login_platform, group, false);

        final TextView back = view.findViewById(skinManager.getId(R.id.noah_game__back));
        // Enlarges the small back label's tap area by 20dp on each side; the close label below
        // gets the same.
        ViewUtils.expandViewTouchDelegateDp(back, 20);
        back.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                dismissAndNotify();
            }
        }.setUnShivering());
        TextView close = view.findViewById(skinManager.getId(R.id.noah_game__close));
        ViewUtils.expandViewTouchDelegateDp(close, 20);
        close.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                dismissAndNotify();
            }
        }.setUnShivering());

        // The account and password fields are final so the anonymous listeners below can read and
        // clear them.
        final EditText accountInput = view.findViewById(skinManager.getId(R.id.noah_game__inputbox_account));
        final ImageView emailDelete = view.findViewById(skinManager.getId(R.id.noah_game__email_delete));
        emailDelete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                accountInput.setText("");
            }
        }.setUnShivering());
        // Starts hidden because the field starts empty; afterTextChanged then shows it for any
        // non-empty text and hides it again once the field is cleared.
        emailDelete.setVisibility(View.GONE);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") from the clear icon, which
                // drops the length to 0 and hides the icon.
                if (s.length() > 0) {
                    emailDelete.setVisibility(View.VISIBLE);
                } else {
                    emailDelete.setVisibility(View.GONE);
                }
            }
        });

        final EditText passwordInput = view.findViewById(skinManager.getId(R.id.noah_game__inputbox_password));
        final ImageView passwordDelete = view.findViewById(skinManager.getId(R.id.noah_game__password_delete));
        passwordDelete.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                passwordInput.setText("");
            }
        }.setUnShivering());
        // The password field follows the same rule as the account field: hidden when empty, shown
        // after the first character.
        passwordDelete.setVisibility(View.GONE);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordDelete.setVisibility(View.VISIBLE);
                } else {
                    passwordDelete.setVisibility(View.GONE);
                }
            }
        });

        // prefill a known account and move the focus to the password
        if (!TextUtils.isEmpty(info.text)) {
            // setText fires the account watcher added above, so a prefilled account shows its
            // clear icon at once; this is why the watchers are attached before the prefill.
            accountInput.setText(info.text);
            accountInput.clearFocus();
            passwordInput.requestFocus();
        }

        ToggleButton passwordEye = (ToggleButton) view.findViewById(skinManager.getId(R.id.noah_game__password_eye));
        passwordEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again with
                // PasswordTransformationMethod.
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Places the cursor at the end of the text after the display mode changes, so the
                // user keeps typing after the last character.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        Button loginBtn = view.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        loginBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Both values are trimmed, so whitespace-only input counts as empty; for example "
                // " gives "", shows the account hint and returns before the password is checked.
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Checks run in order (empty account, empty password, account format) and stop at
                // the first failure, so only one toast is shown per tap.
                if (TextUtils.isEmpty(account)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_hint));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast(activity.getString(R.string.noah_game__noah_password_hint));
                    return;
                }
                if (!TextHelper.isAlphanumeric(account)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_format_error));
                    return;
                }
                // The payload carries code 0 plus the trimmed credentials; the page stays open,
                // and only the close paths post code 10012.
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", 0);
                    object.put("username", account);
                    object.put("password", password);
                    EventBus.getInstance().post(LoginType.NOAH.name(), object);
                } catch (Exception ignore) {

                }
            }
        }.setUnShivering());

        TextView registerBtn = view.findViewById(skinManager.getId(R.id.noah_game__noah_account_register));
        registerBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Opens a new scene whose id, 111, is passed both to SceneInfo and to the channel
                // item, carrying this page's title and extra along.
                String title = config.title;
                JSONObject extra = config.extra;
                SceneInfo sceneInfo = new SceneInfo(111, LoginItemFactory.createChannelItem(
                        111, "register_platform", title, null));
                sceneInfo.extra = extra;
                manager.show(sceneInfo);
            }
        }.setUnShivering());

        TextView resetBtn = view.findViewById(skinManager.getId(R.id.noah_game__noah_account_reset));
        resetBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                String title = config.title;
                JSONObject extra = config.extra;
                // Same as the register link, with id 112 and the "reset_platform" key.
                SceneInfo sceneInfo = new SceneInfo(112, LoginItemFactory.createChannelItem(
                        112, "reset_platform", title, null));
                sceneInfo.extra = extra;
                manager.show(sceneInfo);
            }
        }.setUnShivering());

        // The returned view has every listener already attached, so the scene is ready to use once
        // shown.
        return view;
    }
}
