/*
 * Builds the mobile-number login page and runs its first step: the user types a phone number, may
 * pick a country code, and taps next. The number gets a country-code prefix and goes to
 * MobileLoginInfoQuest. If the result marks the number as new and the runtime config lists
 * protocol links for the MOBILE login type, the user must accept a dialog with clickable protocol
 * names before SendVerifySmsQuest runs; otherwise the SMS request goes out at once. A successful
 * SMS request opens the next scene with the prefixed number and this page's callback. Back on the
 * title bar or the device reports ApiError code 10003 through config.callback.
 */
package com.elravo.game.ui.usercenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameUtils;
import com.elravo.game.NoahGameActivity;
import com.elravo.game.R;
import com.elravo.game.api.GameConfig;
import com.elravo.game.api.MobileLoginInfoQuest;
import com.elravo.game.api.MobileLoginInfoResult;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.SendVerifySmsQuest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.login.CountryCode;
import com.elravo.game.ui.login.CountryCodeAdapter;
import com.elravo.game.widgets.ActionClickableSpan;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.LoadingManager;
import com.elravo.game.widgets.TextHelper;

import java.util.ArrayList;

public class MobileLoginPage extends SceneBase {
    /**
     * Holds the raw input until next is tapped, then the prefixed form, such as "1-5551234", that
     * the info request, both SMS requests and the next scene read. Each tap rebuilds it from the
     * EditText first, so repeated taps never stack prefixes.
     */
    String  phoneNumber = null;

    /**
     * Code used as the number's prefix. It starts as the first parsed entry and is replaced by any
     * pick from the chooser. It stays null only when the parsed list is empty, which makes next
     * fall back to "86-".
     */
    CountryCode selectedCountry;

    @Override
    public final View onCreateView(ViewGroup parent) {
        final View layout = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__uc_mobile_login,
                parent, false);
        // A null layout is returned as is, and none of the listeners below get attached.
        if(layout == null)
            return layout;

        final Context context = layout.getContext();
        // With no context, the bare layout is returned and nothing below is wired, including the
        // next button.
        if(context == null)
            return layout;

        TextView title = (TextView) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_title));
        title.setText(context.getString(R.string.noah_game__mobile_title));

        ImageView back = (ImageView) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_back));
        // Enlarges the touch target of the small back arrow by 20 dp.
        ViewUtils.expandViewTouchDelegateDp(back, 20);
        back.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // Leaving by the title-bar arrow is reported through onError with code 10003, the
                // same as the device back in onBackPressed. With no callback set, the tap does
                // nothing.
                if(config.callback != null)
                    config.callback.onError(new ApiError(10003, null));
            }
        }.setUnShivering());

        TextView tips = (TextView) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__login_subtitle));
        if(tips != null)
            tips.setText(context.getString(R.string.noah_game__mobile_tips));

        final View inputBox = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__inputbox));

        final View deleteView = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__inputbox_delete));

        final EditText inputText = (EditText) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__inputbox_content));
        if (inputText != null) {
            // Seeds the field with any text already in the box, so the delete button's starting
            // visibility below matches the prefilled content.
            phoneNumber = inputText.getText().toString();
            inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any non-empty text switches the box to the pressed background and shows the
                    // delete button. Clearing it, including through the delete button, restores
                    // the normal background and hides the button.
                    if (s.length() > 0) {
                        inputBox.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.noah_game__inputbox_pressed));
                        deleteView.setVisibility(View.VISIBLE);
                    } else {
                        inputBox.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.noah_game__inputbox_normal));
                        deleteView.setVisibility(View.GONE);
                    }
                }
            });

            if(deleteView != null){
                // The watcher fires only on later changes, so the delete button's first state is
                // set here from the seeded text.
                deleteView.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.GONE : View.VISIBLE);
                deleteView.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View v) {
                        // Setting empty text fires afterTextChanged, which hides this button again
                        // and resets the box background.
                        inputText.setText("");
                    }
                }.setUnShivering());
            }
        }

        // Parses the country entries from the stored config content. The list size alone decides
        // whether the chooser is shown and what selectedCountry starts as.
        final ArrayList<CountryCode> list = GameUtils.parseCategoryList(StoreManager.getInstance().loadConfig().content);

        final TextView countryCodeText = (TextView) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__inputbox_country_code));
        final ImageView arrowView = (ImageView) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__inputbox_arrow_down));

        final Button next = (Button) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__mobile_next));

        // With an empty or one-entry list the country chooser is hidden. A single entry becomes
        // `selectedCountry`; with none it stays null and the next button prefixes the number
        // with "86-" instead of a chosen code.
        if (list.isEmpty() || list.size() == 1) {
            countryCodeText.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            if (list.size() == 1)
                selectedCountry = list.get(0);
        } else {
            countryCodeText.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            selectedCountry = list.get(0);
            // Shows the code with a leading "+", but the prefix built on next uses the bare code,
            // so "+1" displays while "1-" is sent.
            countryCodeText.setText("+" + selectedCountry.code);

            if(list.size() > 1){
                // The arrow and the code text share this listener, so tapping either one opens the
                // same chooser.
                CustomClickListener showListener = new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View v) {
                        AlerterLog.debug("show countries code");
                        // Hides next and the input box while the list is open. The selection
                        // callback below is what shows them again, so the user picks a country
                        // before continuing.
                        next.setVisibility(View.GONE);
                        inputBox.setVisibility(View.GONE);

                        final RecyclerView countryList = (RecyclerView) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__countries_codes));
                        countryList.setVisibility(View.VISIBLE);
                        countryList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                        // A new layout manager and adapter are set each time the chooser opens,
                        // built over the same parsed list.
                        countryList.setAdapter(new CountryCodeAdapter(activity, list, new CountryCodeAdapter.CountryCodeListener() {
                            @Override
                            public void onCountrySelected(CountryCode country) {

                                countryList.setVisibility(View.GONE);
                                next.setVisibility(View.VISIBLE);
                                inputBox.setVisibility(View.VISIBLE);

                                // Updates both the shown "+code" and the field that next reads, so
                                // the pick takes effect on the next tap.
                                countryCodeText.setText("+" + country.code);
                                selectedCountry = country;
                            }
                        }));
                    }
                }.setUnShivering();

                arrowView.setOnClickListener(showListener);
                countryCodeText.setOnClickListener(showListener);
            }
        }

        if (next != null) {
            next.setText(activity.getText(R.string.noah_game__safe_mail_next));
            next.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    phoneNumber = inputText.getText().toString();
                    // Empty input only shows the hint toast and sends nothing. Spaces-only input
                    // counts as non-empty, because TextUtils.isEmpty checks length alone.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        showToast(activity.getString(R.string.noah_game__mobile_hint));
                    } else {
                        // phone code first
                        if (selectedCountry != null) {
                            // For example, code "1" and input "5551234" give "1-5551234". With no
                            // country, the same input becomes "86-5551234".
                            phoneNumber = selectedCountry.code + "-" + phoneNumber;
                        } else {
                            phoneNumber = "86-" + phoneNumber;
                        }

                        // Each path through the callbacks below dismisses this loading indicator
                        // before it shows a toast, a dialog or the next scene.
                        LoadingManager.getInstance().show(activity);
                        new MobileLoginInfoQuest(phoneNumber).fetchAsync(new ResultCallback() {
                            @Override
                            public void onError(int code, ApiError error) {
                                LoadingManager.getInstance().dismiss();
                                // Errors that report a logout are handed to the scene manager.
                                // Other errors toast their reason when it is non-empty. A null
                                // error, or one with an empty reason, just closes the loading
                                // indicator with no message.
                                if (error != null && error.isLogout())
                                    manager.onError(error);
                                else if(error != null && !TextUtils.isEmpty(error.getReason()))
                                    showToast(error.getReason());
                            }

                            @Override
                            public void onSuccess(Object result) {
                                final MobileLoginInfoResult infoResult = (MobileLoginInfoResult) result;
                                LoadingManager.getInstance().dismiss();

                                final boolean isNew = infoResult.isNew;

                                // The protocol count decides the dialog. Exactly one gives
                                // single-link text. Two or more use only the first two, and fall
                                // back to single-link text when the second entry is null. Zero
                                // leaves one null, so the SMS is sent without a dialog. Entries
                                // past the second are ignored.
                                ArrayList<GameConfig.ProtocolLink> protocols = SdkContext.getRuntimeConfig().getMethodSteps(LoginType.MOBILE);
                                boolean singlePro = false;
                                GameConfig.ProtocolLink one = null;
                                GameConfig.ProtocolLink two = null;
                                if (protocols.size() == 1) {
                                    singlePro = true;
                                    one = protocols.get(0);
                                } else if (protocols.size() >= 2) {
                                    one = protocols.get(0);
                                    two = protocols.get(1);
                                    if(two == null){
                                        singlePro = true;
                                    }
                                }

                                // Only a new number with at least one protocol needs the accept
                                // dialog. Known numbers, or a config with no protocols, go
                                // straight to the SMS request in the else branch.
                                if (isNew && one != null) {
                                    // show message, need accept
                                    final int actionColor = SkinManager.getInstance().getColor(R.color.noah_game__login_privacy_highlight);
                                    // Any exception while building the spans or the dialog is
                                    // logged and swallowed. The loading indicator is already
                                    // dismissed, so the page stays as it was with no dialog and no
                                    // SMS sent.
                                    try {
                                        SpannableString spannableString;
                                        final String url = one.url;
                                        // Tapping the first protocol name opens NoahGameActivity
                                        // with the DYNAMIC_WEB scene code under "secne",
                                        // launch_type 4, and one.url under "web_url".
                                        ActionClickableSpan protocolText = new ActionClickableSpan() {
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
                                        ActionClickableSpan protocolTextOne;
                                        if(singlePro) {
                                            // Fills the single-protocol string with the first
                                            // name, then colors that name and attaches the link
                                            // that opens one.url.
                                            String content = activity.getString(R.string.noah_game__single_protocol, one.name);
                                            spannableString = TextHelper.setColoredSpans(content, new int[]{actionColor},
                                                    new String[]{one.name}, new ClickableSpan[]{protocolText});
                                        } else {
                                            // Fills the two-protocol string with both names. Each
                                            // name gets the highlight color and its own link: the
                                            // first opens one.url, the second opens two.url.
                                            String content = activity.getString(R.string.noah_game__protocol, one.name, two.name);

                                            final String urlTwo = two.url;
                                            // Same launch as the first link, but with the second
                                            // protocol's url.
                                            protocolTextOne = new ActionClickableSpan() {
                                                @Override
                                                public void onLinkClicked() {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("launch_type", 4);
                                                    intent.setClass(activity, NoahGameActivity.class);
                                                    intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
                                                    intent.putExtra("web_url", urlTwo);
                                                    activity.startActivity(intent);
                                                }
                                            };
                                            spannableString = TextHelper.setColoredSpans(content, new int[]{actionColor, actionColor},
                                                    new String[]{one.name, two.name}, new ClickableSpan[]{protocolText, protocolTextOne});
                                        }

                                        String accept = activity.getString(R.string.noah_game__accept);
                                        String refuse = activity.getString(R.string.noah_game__refuse);
                                        // Accept is the only path from this dialog to the SMS
                                        // request.
                                        Alerter.Builder.dialogWithTwoButtons(activity, spannableString,
                                                accept, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // send verify sms
                                                        LoadingManager.getInstance().show(activity);
                                                        // Reads the phoneNumber field when accept is tapped,
                                                        // which still holds the prefixed number built by the
                                                        // tap that opened this dialog.
                                                        new SendVerifySmsQuest(phoneNumber).fetchAsync(new ResultCallback() {
                                                            @Override
                                                            public void onError(int code, ApiError error) {
                                                                LoadingManager.getInstance().dismiss();
                                                                // Same error handling as the info request: logout
                                                                // errors go to the manager, and other errors toast a
                                                                // non-empty reason.
                                                                if (error != null && error.isLogout())
                                                                    manager.onError(error);
                                                                else if(error != null && !TextUtils.isEmpty(error.getReason()))
                                                                    showToast(error.getReason());
                                                            }
                                                            @Override
                                                            public void onSuccess(Object result) {
                                                                LoadingManager.getInstance().dismiss();
                                                                // The next scene gets the prefixed number and this
                                                                // page's callback, so the final login result reaches
                                                                // whoever opened this page.
                                                                SceneInfo sceneNext = new SceneInfo(204, PlatformItemFactory.buildPageItem(205,
                                                                        "uc_login_mobile_sms", "uc_login_mobile", phoneNumber));
                                                                sceneNext.callback = config.callback;
                                                                manager.show(sceneNext);
                                                            }
                                                        });
                                                    }
                                                }, refuse, new DialogInterface.OnClickListener() {
                                                    // Refusing only closes the dialog. The user stays on
                                                    // this page with the number still typed, and tapping
                                                    // next again repeats the info request before the
                                                    // dialog can reappear.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).build();
                                    } catch (Exception e) {
                                        AlerterLog.logException(e);
                                    }
                                } else {
                                    // This path reuses the accept handler's request, error
                                    // handling and scene change, minus the dialog, for known
                                    // numbers or when no protocol is configured.
                                    LoadingManager.getInstance().show(activity);
                                    new SendVerifySmsQuest(phoneNumber).fetchAsync(new ResultCallback() {
                                        @Override
                                        public void onError(int code, ApiError error) {
                                            LoadingManager.getInstance().dismiss();
                                            if (error != null && error.isLogout())
                                                manager.onError(error);
                                            else if(error != null && !TextUtils.isEmpty(error.getReason()))
                                                showToast(error.getReason());
                                        }
                                        @Override
                                        public void onSuccess(Object result) {
                                            LoadingManager.getInstance().dismiss();
                                            SceneInfo sceneNext = new SceneInfo(204, PlatformItemFactory.buildPageItem(205,
                                                    "uc_login_mobile_sms", "uc_login_mobile", phoneNumber));
                                            sceneNext.callback = config.callback;
                                            // Moves on to the SMS verification scene. The number
                                            // carries its country prefix, such as "86-5551234"
                                            // when no country was chosen.
                                            manager.show(sceneNext);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }.setUnShivering());
        }

        return layout;
    }

    @Override
    public final boolean onBackPressed() {
        if (config.callback != null) {
            config.callback.onError(new ApiError(10003, null));
            return true;
        }
        return false;
    }
}
