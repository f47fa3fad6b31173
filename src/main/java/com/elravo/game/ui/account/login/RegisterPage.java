/*
 * Builds and wires the account registration screen: an account field, two password fields and an
 * optional terms checkbox, then posts the entered credentials on the EventBus. onCreateView
 * inflates the skinned layout and attaches every listener. The privacyAccepted field is shared by
 * the checkbox listener and the register button, which refuses to submit while it is false.
 * Protocol links from the runtime config decide whether the terms row is shown and what it says.
 * Back navigation, from both the title bar and the system key, goes through manager.refresh().
 */
package com.elravo.game.ui.account.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elravo.core.bus.EventBus;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.NoahGameActivity;
import com.elravo.game.R;
import com.elravo.game.api.GameConfig;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.widgets.ActionClickableSpan;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 注册页面
 */
public class RegisterPage extends SceneBase {

    /**
     * Gate checked by the register button; set to true when no protocol link exists, otherwise
     * kept equal to the checkbox state.
     */
    boolean privacyAccepted = false;

    private SkinManager skinManager;

    /**
     * Inflates the layout through SkinManager, so most view IDs are resolved with
     * skinManager.getId rather than used raw, and returns the fully wired view.
     */
    @Override
    public final View onCreateView(ViewGroup container) {
        skinManager = SkinManager.getInstance();
        View view = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__uc_platform_register, container, false);

        // backbutton
        ImageView backBtn = (ImageView) view.findViewById(skinManager.getId(R.id.noah_game__title_bar_back));
        // Widens the back icon's touch area by 20dp so the small icon is easier to hit.
        ViewUtils.expandViewTouchDelegateDp(backBtn, 20);
        backBtn.setOnClickListener(new CustomClickListener() {
            @Override
            protected final void onCustomClick(View v) {
                manager.refresh();
            }
        });

        // 账号文本框
        final EditText accountEdt = (EditText) view.findViewById(skinManager.getId(R.id.noah_game__inputbox_account));

        // 账号文本框清空按钮
        final ImageView accountDel = (ImageView) view.findViewById(skinManager.getId(R.id.noah_game__email_delete));
        accountDel.setOnClickListener(new CustomClickListener() {

            @Override
            public final void onCustomClick(View v) {
                accountEdt.setText("");
            }
        });
        // Starts hidden because the field begins empty; the watcher below shows it once text is
        // typed.
        accountDel.setVisibility(View.GONE);
        // 监听文本框内容变化，隐藏显示清除按钮
        accountEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") from the clear button, so
                // clearing the field also hides its own clear button.
                if (s.length() > 0) {
                    accountDel.setVisibility(View.VISIBLE);
                } else {
                    accountDel.setVisibility(View.GONE);
                }

            }
        });


        final EditText pwdEdt = (EditText) view.findViewById(skinManager.getId(R.id.noah_game__inputbox_password));
        final ImageView pwdDel = (ImageView) view.findViewById(skinManager.getId(R.id.noah_game__password_delete));
        // 密码文本框清空按钮
        pwdDel.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                pwdEdt.setText("");
            }
        });
        // Hidden until the first character is typed, the same as the account clear button.
        pwdDel.setVisibility(View.GONE);
        // 监听文本框内容变化，隐藏显示清除按钮
        pwdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    pwdDel.setVisibility(View.VISIBLE);
                } else {
                    pwdDel.setVisibility(View.GONE);
                }
            }
        });

        // 密码文本框切换明文密文按钮
        ToggleButton toggle = (ToggleButton) view.findViewById(skinManager.getId(R.id.noah_game__password_eye));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean bChecked) {
                // Checked shows the password as plain text, unchecked masks it again.
                pwdEdt.setTransformationMethod(bChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // 切换后将EditText光标置于末尾
                pwdEdt.setSelection(pwdEdt.getText().length());
            }

        });


        final EditText pwdEdt2 = (EditText) view.findViewById(skinManager.getId(R.id.noah_game__inputbox_password_second));
        final ImageView pwdDel2 = (ImageView) view.findViewById(skinManager.getId(R.id.noah_game__password_delete_second));
        // 密码文本框清空按钮
        pwdDel2.setOnClickListener(new CustomClickListener() {

            @Override
            public final void onCustomClick(View v) {
                pwdEdt2.setText("");
            }
        });
        // The confirmation field follows the same clear-button and visibility rules as the first
        // password field.
        pwdDel2.setVisibility(View.GONE);
        // 监听文本框内容变化，隐藏显示清除按钮
        pwdEdt2.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    pwdDel2.setVisibility(View.VISIBLE);
                } else {
                    pwdDel2.setVisibility(View.GONE);
                }
            }
        });

        // 密码文本框切换明文密文按钮
        ToggleButton toggle2 = (ToggleButton) view.findViewById(skinManager.getId(R.id.noah_game__password_eye_second));
        toggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean bChecked) {
                // Same plain/masked switch as the first eye toggle, but each toggle affects only
                // its own field.
                pwdEdt2.setTransformationMethod(bChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // 切换后将EditText光标置于末尾
                pwdEdt2.setSelection(pwdEdt2.getText().length());
            }
        });

        // Protocol
        View layoutProtocol = view.findViewById(R.id.noah_game__channel_login_protocol);

        // Protocol links for LoginType.NOAH; only the first two entries are used, and any further
        // ones are ignored.
        ArrayList<GameConfig.ProtocolLink> links = SdkContext.getRuntimeConfig().getMethodSteps(LoginType.NOAH);

        GameConfig.ProtocolLink link1 = null;
        GameConfig.ProtocolLink link2 = null;
        boolean justOne = false;
        // Case table: no links gives link1 null; one link gives justOne; two or more use entries 0
        // and 1, and a null second entry falls back to justOne.
        if (links.size() == 1) {
            link1 = links.get(0);
            justOne = true;
        } else if (links.size() >= 2) {
            link1 = links.get(0);
            link2 = links.get(1);
            if (link2 == null) {
                justOne = true;
            }
        }

        // Without a first link there is nothing to agree to, so the row is hidden (keeping its
        // space) and the gate is opened.
        if (link1 == null) {
            layoutProtocol.setVisibility(View.INVISIBLE);
            privacyAccepted = true;
        } else {
            final CheckBox checkbox = (CheckBox) view.findViewById(R.id.noah_game__checkbox);
            // Starts unchecked, since privacyAccepted is still false here, so the user must tick
            // it before registering.
            checkbox.setChecked(privacyAccepted);
            layoutProtocol.setVisibility(View.VISIBLE);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the gate equal to the checkbox and records the choice in config.extra
                    // under "hasAcceptPrivacy"; a JSONException is swallowed and the field is
                    // still updated.
                    privacyAccepted = true && isChecked;
                    try {
                        config.extra.put("hasAcceptPrivacy", privacyAccepted);
                    } catch (JSONException e) {
                    }
                }
            });

            TextView bottomProtocolView = (TextView) view.findViewById(R.id.noah_game__protocol_text);
            final int COLOR = SkinManager.getInstance().getColor(R.color.noah_game__login_privacy_highlight);
            String text = null;
            SpannableString spanStr = null;
            try {
                // Copied into a final local so the anonymous span can read it when it is clicked
                // later.
                final String link1Url = link1.url;
                ActionClickableSpan clickableSpan1 = new ActionClickableSpan() {
                    @Override
                    public void onLinkClicked() {
                        Intent intent = new Intent();
                        // Each protocol click opens NoahGameActivity in the dynamic web scene with
                        // the link URL, using the extra keys "launch_type", "secne" and "web_url"
                        // exactly as spelled.
                        intent.putExtra("launch_type", 4);
                        intent.setClass(activity, NoahGameActivity.class);
                        intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
                        intent.putExtra("web_url", link1Url);
                        activity.startActivity(intent);
                    }
                };
                ActionClickableSpan clickableSpan2 = null;
                if (justOne) {
                    // The string resource takes one name for a single link, or two names for the
                    // two-link form below.
                    text = activity.getString(R.string.noah_game__single_protocol, link1.name);
                } else {
                    final String link2Url = link2.url;
                    clickableSpan2 = new ActionClickableSpan() {
                        @Override
                        public void onLinkClicked() {
                            Intent intent = new Intent();
                            intent.putExtra("launch_type", 4);
                            intent.setClass(activity, NoahGameActivity.class);
                            intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
                            intent.putExtra("web_url", link2Url);
                            activity.startActivity(intent);
                        }
                    };

                    text = activity.getString(R.string.noah_game__protocol, link1.name, link2.name);
                }

                if (justOne) {
                    // Colours each link name inside the formatted text and attaches its click
                    // span; the arrays are parallel, so colour, name and span at the same index
                    // belong together.
                    spanStr = TextHelper.setColoredSpans(text, new int[]{COLOR},
                            new String[]{link1.name},
                            new ClickableSpan[]{clickableSpan1});
                } else {
                    spanStr = TextHelper.setColoredSpans(text, new int[]{COLOR, COLOR},
                            new String[]{link1.name, link2.name},
                            new ClickableSpan[]{clickableSpan1, clickableSpan2});
                }
                // LinkMovementMethod is needed for ClickableSpans to receive taps; a transparent
                // highlight stops the tapped span from flashing a selection colour.
                bottomProtocolView.setMovementMethod(LinkMovementMethod.getInstance());
                bottomProtocolView.setHighlightColor(Color.TRANSPARENT);
                bottomProtocolView.setText(spanStr);
                bottomProtocolView.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View v) {
                        // Tapping the text outside a link flips the checkbox, which fires its
                        // listener and so updates privacyAccepted as well.
                        checkbox.setChecked(!checkbox.isChecked());
                    }
                });

            } catch (Exception e) {
                // If building the spans fails, the exception is logged and plain, non-clickable
                // text is shown; text can still be null if the failure came before it was
                // formatted.
                AlerterLog.logException(e);
                bottomProtocolView.setText(text);
            }
        }

        // 注册按钮
        Button registerBtn = (Button) view.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        registerBtn.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                // Checks run in a fixed order, and the first failure shows one toast and stops:
                // terms accepted, account not empty, both passwords not empty, account
                // alphanumeric, passwords equal.
                if (!privacyAccepted) {
                    showToast(activity.getString(R.string.noah_game__protocol_warn));
                    return;
                }
                String account = accountEdt.getText().toString().trim();
                String password1 = pwdEdt.getText().toString().trim();
                // All three values are trimmed, so "abc " and "abc" count as the same password,
                // and a field of only spaces counts as empty.
                String password2 = pwdEdt2.getText().toString().trim();

                if (TextUtils.isEmpty(account)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_hint));
                    return;
                }

                if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
                    showToast(activity.getString(R.string.noah_game__noah_password_hint));
                    return;
                }


                // Format is checked only after the emptiness test, so an empty account gets the
                // hint message rather than the format error.
                if (!TextHelper.isAlphanumeric(account)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_format_error));
                    return;
                }

                if (!password1.equals(password2)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_pwd_discord_error));
                    return;
                }
                try {
                    // Marks NOAH as the selected login type before posting, so subscribers see the
                    // flag already set.
                    LoginType.NOAH.selected = true;
                    JSONObject jsonObject = new JSONObject();
                    // Payload is code 0 plus the username and the first password; the confirmation
                    // is not sent because it was just found equal.
                    jsonObject.put("code", 0);
                    jsonObject.put("username", account);
                    jsonObject.put("password", password1);
                    // Published under the enum's name, "NOAH", so only subscribers registered for
                    // that key receive the registration data.
                    EventBus.getInstance().post(LoginType.NOAH.name(), jsonObject);
                } catch (Exception e) {
                }
            }
        });

        return view;
    }

    /**
     * 处理返回事件
     */
    @Override
    public final boolean onBackPressed() {
        // Returning true consumes the back press, so only manager.refresh() handles it.
        this.manager.refresh();
        // The title-bar back button also calls manager.refresh(), so both ways out of the page
        // behave the same.
        return true;
    }
}
