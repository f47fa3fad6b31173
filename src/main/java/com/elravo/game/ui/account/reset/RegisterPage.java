/*
 * Builds the account registration screen as a scene: it inflates a skinned layout, wires a
 * username field and two password fields with clear buttons and show-password toggles, and renders
 * a consent checkbox whose link text opens web pages inside the game activity. The
 * protocolAccepted flag is written by the checkbox, or forced to true when no protocol links
 * exist, and the register button checks it before anything else. Only after consent, non-empty
 * fields, an alphanumeric username and matching passwords does the button post the credentials on
 * the event bus under the NOAH login type. The back and close controls and the back key hand
 * control back to the scene manager.
 */
package com.elravo.game.ui.account.reset;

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

public class RegisterPage extends SceneBase {

    /**
     * Consent state read by the register button; it lives on the instance, so a second
     * onCreateView call restores the checkbox from whatever the user last chose rather than from
     * false.
     */
    boolean        protocolAccepted = false;
    private SkinManager skinManager;

    @Override
    public View onCreateView(ViewGroup frame) {
        // Cached because later lookups resolve ids through it; the layout and most view ids go
        // through the skin manager so skinned resources are used.
        skinManager = SkinManager.getInstance();
        View root = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__channel_login_platform_register, frame, false);

        TextView back = root.findViewById(skinManager.getId(R.id.noah_game__back));
        // Enlarges the tappable area by 20dp beyond the small back label.
        ViewUtils.expandViewTouchDelegateDp(back, 20);
        back.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // Same action as onBackPressed, so the on-screen back label and the hardware back
                // key behave identically.
                manager.refresh();
            }
        });

        TextView closeTv = root.findViewById(skinManager.getId(R.id.noah_game__close));
        ViewUtils.expandViewTouchDelegateDp(closeTv, 20);
        closeTv.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // Switches to the scene keyed by this scene's config type, then posts code 10012
                // on the NOAH channel; any failure while building or posting the message is
                // swallowed.
                manager.showByKey(config.type);
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", 10012);
                    EventBus.getInstance().post(LoginType.NOAH.name(), object);
                } catch (Exception ignored) {
                }
            }
        });

        EditText emailInput = root.findViewById(skinManager.getId(R.id.noah_game__inputbox_account));
        ImageView emailDeleteIv = root.findViewById(skinManager.getId(R.id.noah_game__email_delete));
        emailDeleteIv.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                emailInput.setText("");
            }
        });
        // Starts hidden; the watcher below shows it once the field holds at least one character
        // and hides it again at zero, which also covers the clear button, since setText("")
        // triggers afterTextChanged.
        emailDeleteIv.setVisibility(View.GONE);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    emailDeleteIv.setVisibility(View.VISIBLE);
                } else {
                    emailDeleteIv.setVisibility(View.GONE);
                }
            }
        });
        EditText passwordInput = root.findViewById(skinManager.getId(R.id.noah_game__inputbox_password));
        ImageView psDeleteIv = root.findViewById(skinManager.getId(R.id.noah_game__password_delete));
        psDeleteIv.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                passwordInput.setText("");
            }
        });
        psDeleteIv.setVisibility(View.GONE);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    psDeleteIv.setVisibility(View.VISIBLE);
                } else {
                    psDeleteIv.setVisibility(View.GONE);
                }
            }
        });

        ToggleButton passwordEye = root.findViewById(skinManager.getId(R.id.noah_game__password_eye));
        passwordEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text, unchecked masks it.
                passwordInput.setTransformationMethod(b ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text after the transformation swap, so
                // typing continues where it left off.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        // Confirmation field with the same clear-button and visibility rules as the first
        // password; its value is only compared, never posted.
        EditText passwordInputSecond = root.findViewById(skinManager.getId(R.id.noah_game__inputbox_password_second));
        ImageView psDeleteIvSecond = root.findViewById(skinManager.getId(R.id.noah_game__password_delete_second));
        psDeleteIvSecond.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View view) {
                passwordInputSecond.setText("");
            }
        });
        psDeleteIvSecond.setVisibility(View.GONE);
        passwordInputSecond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    psDeleteIvSecond.setVisibility(View.VISIBLE);
                } else {
                    psDeleteIvSecond.setVisibility(View.GONE);
                }
            }
        });
        ToggleButton passwordEyeSecond = root.findViewById(skinManager.getId(R.id.noah_game__password_eye_second));
        passwordEyeSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                passwordInputSecond.setTransformationMethod(b ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordInputSecond.setSelection(passwordInputSecond.getText().length());
            }
        });

        // This view, the checkbox and the protocol text view are looked up by plain R.id, not
        // through skinManager.getId like the other views.
        View protocolLayout = root.findViewById(R.id.noah_game__channel_login_protocol);
        ArrayList<GameConfig.ProtocolLink> protocolLinks = SdkContext.getRuntimeConfig().getMethodSteps(LoginType.NOAH);
        GameConfig.ProtocolLink link1 = null;
        GameConfig.ProtocolLink link2 = null;
        boolean hasOnePro = false;

        // Examples: one link gives the single-link text; three links use only the first two; an
        // empty list leaves link1 null so the consent row is hidden below.
        if (protocolLinks.size() == 1) {
            link1 = protocolLinks.get(0);
            link2 = null;
            hasOnePro = true;
        } else if (protocolLinks.size() >= 2) {
            link1 = protocolLinks.get(0);
            link2 = protocolLinks.get(1);
            // A null second entry falls back to the single-link text, so link2.url is never read
            // when link2 is null.
            hasOnePro = link2 == null;
        }
        if (link1 != null) {
            final CheckBox protocolCheck = root.findViewById(R.id.noah_game__checkbox);
            // Initialises the box from the stored flag before the listener is attached, so this
            // call does not write into config.extra.
            protocolCheck.setChecked(protocolAccepted);
            protocolLayout.setVisibility(View.VISIBLE);
            protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    protocolAccepted = b;
                    try {
                        // Mirrors the choice into the scene config's extra JSON; a JSONException
                        // is ignored, leaving only the field updated.
                        config.extra.put("hasAcceptPrivacy", b);
                    } catch (JSONException ignored) {
                    }
                }
            });
            TextView protocolTextView = root.findViewById(R.id.noah_game__protocol_text);
            int ps_hint = SkinManager.getInstance().getColor(R.color.noah_game__login_privacy_highlight);
            String protocolHint = null;
            try {
                SpannableString spannableString = null;
                ActionClickableSpan protocolClickableSpan1 = null;
                ActionClickableSpan protocolClickableSpan2 = null;
                if (hasOnePro) {
                    final String url = link1.url;
                    protocolClickableSpan1 = new ActionClickableSpan() {
                        @Override
                        public void onLinkClicked() {
                            Intent intent = new Intent();
                            intent.putExtra("launch_type", 4);
                            intent.setClass(activity, NoahGameActivity.class);
                            intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
                            intent.putExtra("web_url", url);
                            activity.startActivity(intent);
                        }
                    };

                    // The formatted hint contains the link name; TextHelper colors that substring
                    // with the highlight color and attaches the clickable span to it.
                    protocolHint = activity.getString(R.string.noah_game__single_protocol, link1.name);
                    spannableString = TextHelper.setColoredSpans(protocolHint, new int[]{ps_hint},
                            new String[]{link1.name}, new ClickableSpan[]{protocolClickableSpan1});

                } else {
                    // Both URLs are captured as finals so each span opens its own page when tapped
                    // later.
                    final String url = link1.url,
                            url2 = link2.url;
                    protocolClickableSpan1 = new ActionClickableSpan() {
                        @Override
                        public void onLinkClicked() {
                            Intent intent = new Intent();
                            intent.putExtra("launch_type", 4);
                            intent.setClass(activity, NoahGameActivity.class);
                            intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
                            intent.putExtra("web_url", url);
                            activity.startActivity(intent);
                        }
                    };
                    protocolClickableSpan2 = new ActionClickableSpan() {
                        @Override
                        public void onLinkClicked() {
                            Intent intent = new Intent();
                            intent.putExtra("launch_type", 4);
                            intent.setClass(activity, NoahGameActivity.class);
                            intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
                            intent.putExtra("web_url", url2);
                            activity.startActivity(intent);
                        }
                    };
                    protocolHint = activity.getString(R.string.noah_game__protocol, link1.name, link2.name);
                    spannableString = TextHelper.setColoredSpans(protocolHint, new int[]{ps_hint, ps_hint},
                            new String[]{link1.name, link2.name},
                            new ClickableSpan[]{protocolClickableSpan1, protocolClickableSpan2});
                }
                // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the
                // links would render but do nothing.
                protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
                // Suppresses the colored highlight the TextView would otherwise paint over a
                // tapped link.
                protocolTextView.setHighlightColor(Color.TRANSPARENT);
                protocolTextView.setText(spannableString);
                // Taps on the text itself flip the checkbox, which in turn runs its listener and
                // updates protocolAccepted.
                protocolTextView.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View v) {
                        protocolCheck.setChecked(!protocolCheck.isChecked());
                    }
                });
            } catch (Exception e) {
                // If building the spans fails, the hint is shown as plain text without links; it
                // can still be null if the string lookup itself threw.
                AlerterLog.logException(e);
                protocolTextView.setText(protocolHint);
            }
        } else {
            // INVISIBLE rather than GONE keeps the row's space in the layout.
            protocolLayout.setVisibility(View.INVISIBLE);
            // With no protocol to accept, consent is treated as given so registration is not
            // blocked.
            protocolAccepted = true;
        }
        Button register = root.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        register.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // Checks run in a fixed order and stop at the first failure with one toast:
                // consent, username empty, either password empty, username format, then password
                // match.
                int hintRes = R.string.noah_game__protocol_warn;
                if (!protocolAccepted) {
                    showToast(activity.getString(hintRes));
                    return;
                }

                // Values are trimmed, so " abc " and "abc" count as equal passwords, and a field
                // of only spaces counts as empty.
                String username = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String passwordConfirm = passwordInputSecond.getText().toString().trim();

                if (TextUtils.isEmpty(username)) {
                    hintRes = R.string.noah_game__noah_account_hint;
                    showToast(activity.getString(hintRes));
                    return;
                }

                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
                    hintRes = R.string.noah_game__noah_password_hint;
                    showToast(activity.getString(hintRes));
                    return;
                }

                // Runs after the emptiness checks, so the format error only appears for a
                // non-empty username that fails TextHelper.isAlphanumeric.
                boolean isEnglish = TextHelper.isAlphanumeric(username);
                if (!isEnglish) {
                    hintRes = R.string.noah_game__noah_account_format_error;
                    showToast(activity.getString(hintRes));
                    return;
                }

                //go register
                if (password.equals(passwordConfirm)) {
                    try {
                        // Marks NOAH as the selected login type before posting code 0 with the
                        // trimmed username and password on the NOAH channel; exceptions are
                        // swallowed, so a failure shows no toast.
                        LoginType.NOAH.selected = true;
                        JSONObject object = new JSONObject();
                        object.put("code", 0);
                        object.put("username", username);
                        object.put("password", password);
                        EventBus.getInstance().post(LoginType.NOAH.name(), object);
                    } catch (Exception ignored) {
                    }
                } else {
                    //passwords do not match
                    hintRes = R.string.noah_game__noah_account_pwd_discord_error;
                    // Reached when both passwords are non-empty but differ after trimming, for
                    // example "abc1" and "abc2".
                    showToast(activity.getString(hintRes));
                    return;
                }
            }
        });
        return root;
    }

    @Override
    public boolean onBackPressed() {
        manager.refresh();
        // Returning true marks the key press as handled after refreshing through the manager.
        return true;
    }
}
