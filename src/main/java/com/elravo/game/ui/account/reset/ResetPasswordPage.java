/*
 * Collects a new password twice and submits it with a ticket to finish a password reset. Both
 * entries are trimmed, must be non-empty and must match before an UpdatePasswordRequest carrying
 * the first entry and info.text is sent. On success, the ticket the server returns goes into scene
 * 115, typed with this page's config.type. Logout errors go to the manager, and other errors show
 * their reason. Back and the back key call manager.refresh(), while close returns to the scene
 * keyed by config.type and posts code 10012 on the event bus.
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

import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.account.UpdatePasswordRequest;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.login2.LoginItemFactory;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.widgets.LoadingManager;

import org.json.JSONObject;

/**
 * Reset password page
 */
public class ResetPasswordPage extends SceneBase {

    /**
     * Set in onCreateView and used there to inflate the layout and resolve view ids.
     */
    private SkinManager skinManager;

    /**
     * Builds the form for entering the new password twice. The ticket in info.text goes with the
     * update request, and the ticket the server returns is passed on to the result scene.
     */
    @Override
    public final View onCreateView(ViewGroup container) {
        skinManager = SkinManager.getInstance();
        View rootView = skinManager.getLayout(activity, R.layout.noah_game__channel_login_platform_reset_content, container, false);
        TextView backView = (TextView) rootView.findViewById(skinManager.getId(R.id.noah_game__back));
        // Adds 20 dp of touch area around the back view.
        ViewUtils.expandViewTouchDelegateDp(backView, 20);
        backView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                manager.refresh();
            }
        }.setUnShivering());

        TextView closeView = (TextView) rootView.findViewById(skinManager.getId(R.id.noah_game__close));
        ViewUtils.expandViewTouchDelegateDp(closeView, 20);
        closeView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Returns to config.type's scene, then posts code 10012 under the NOAH login type
                // name. Any exception from building the JSON or posting it is ignored.
                manager.showByKey(config.type);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("code", 10012);
                    com.elravo.core.bus.EventBus.getInstance().post(LoginType.NOAH.name(), obj);
                } catch (Exception e) {
                }
            }
        }.setUnShivering());

        rootView.findViewById(skinManager.getId(R.id.noah_game__login_title));

        final EditText editInputPasswordFirst = (EditText) rootView.findViewById(skinManager.getId(R.id.noah_game__inputbox_password_first));
        final ImageView buttonPasswordDeleteFirst = (ImageView) rootView.findViewById(skinManager.getId(R.id.noah_game__password_delete_first));
        // Clears the first entry. The watcher below then sees an empty field and hides this icon.
        buttonPasswordDeleteFirst.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                editInputPasswordFirst.setText("");
            }
        }.setUnShivering());

        // Shows the clear icon only while the first field has text.
        editInputPasswordFirst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    buttonPasswordDeleteFirst.setVisibility(View.VISIBLE);
                } else {
                    buttonPasswordDeleteFirst.setVisibility(View.GONE);
                }
            }
        });
        // Hidden at the start because the watcher runs only when the text changes, and the field
        // starts empty.
        buttonPasswordDeleteFirst.setVisibility(View.GONE);


        final EditText editInputPasswordSecond = (EditText) rootView.findViewById(skinManager.getId(R.id.noah_game__inputbox_password_second));
        final ImageView buttonPasswordDeleteSecond = (ImageView) rootView.findViewById(skinManager.getId(R.id.noah_game__password_delete_second));
        buttonPasswordDeleteSecond.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                editInputPasswordSecond.setText("");
            }
        }.setUnShivering());
        // Hidden before its watcher is attached. From then on the icon follows the second field's
        // text just as the first icon does.
        buttonPasswordDeleteSecond.setVisibility(View.GONE);
        editInputPasswordSecond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    buttonPasswordDeleteSecond.setVisibility(View.VISIBLE);
                } else {
                    buttonPasswordDeleteSecond.setVisibility(View.GONE);
                }
            }
        });


        Button positiveButton = (Button) rootView.findViewById(skinManager.getId(R.id.noah_game__positive_button));
        positiveButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Both entries are trimmed, so spaces at either end are never part of the password
                // sent. For example, "abc " and "abc" count as a match.
                String pwd1 = editInputPasswordFirst.getText().toString().trim();
                String pwd2 = editInputPasswordSecond.getText().toString().trim();
                // If either field is empty, a prompt toast is shown and nothing is sent.
                if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_input_password));
                    return;
                }

                // The comparison is exact and case-sensitive, so "Abc" and "abc" are rejected as a
                // mismatch.
                if (!pwd1.equals(pwd2)) {
                    showToast(activity.getString(R.string.noah_game__noah_account_pwd_discord_error));
                    return;
                }

                LoadingManager.getInstance().show(activity);

                // Sends the first entry, which equals the second at this point, with info.text as
                // the ticket.
                UpdatePasswordRequest request = new UpdatePasswordRequest(pwd1)
                        .withTicket(info.text);
                request.fetchAsync(new ResultCallback() {
                    @Override
                    public void onError(int code, ApiError error) {
                        LoadingManager.getInstance().dismiss();
                        // Logout errors go to the manager. Other errors show their reason as a
                        // toast, and an error without a reason shows nothing.
                        if (error != null && error.isLogout()) {
                            manager.onError(error);
                        } else if (error != null && !TextUtils.isEmpty(error.getReason())) {
                            showToast(error.getReason());
                        }

                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The result is cast to String, so a null result passes on as a null
                        // ticket.
                        String ticket = (String) data;
                        LoadingManager.getInstance().dismiss();
                        String title = config.title;
                        String backType = config.type;
                        // Scene 115 receives config.title and the returned ticket, and its type is
                        // set to this page's config.type.
                        SceneInfo info = new SceneInfo(115,
                                LoginItemFactory.createChannelItem(115,
                                        "reset_result_platform", title, ticket));
                        info.type = backType;
                        manager.show(info);
                    }
                });
            }
        }.setUnShivering());
        return rootView;
    }

    @Override
    public final boolean onBackPressed() {
        // The back key does the same as the back view and returns true.
        manager.refresh();
        return true;
    }

}
