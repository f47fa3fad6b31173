/*
 * Builds the phone-number login screen and carries a valid number on to the SMS verification
 * scene. onCreateView inflates the skinned layout and wires back and close to report an ApiError
 * with code 10003 to config.callback. It keeps the input box styling and delete button in step
 * with the text and shows a country picker when more than one country is configured. The next
 * button sends "code-number" to MobileLoginInfoQuest, may ask for protocol consent, and on a
 * successful SendVerifySmsQuest opens scene 105. phoneNumber and selectedCountry are shared
 * between these listeners, and the back key reports the same error as the back button.
 */
package com.elravo.game.ui.login2;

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
import com.elravo.game.api.MobileLoginInfoQuest;
import com.elravo.game.api.MobileLoginInfoResult;
import com.elravo.game.api.GameConfig.ProtocolLink;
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
import com.elravo.game.ui.login.CountryCodeAdapter.CountryCodeListener;
import com.elravo.game.widgets.ActionClickableSpan;
import com.elravo.game.widgets.AgeTipsHelper;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.LoadingManager;
import com.elravo.game.widgets.TextHelper;

import java.util.ArrayList;

/**
 * A scene run by the SceneBase flow; activity, config and manager are not declared here, so they
 * are inherited, and config.callback is the single channel this screen uses to report cancellation
 * to its caller.
 */
public class MobileLoginView extends SceneBase {

  private static final String TAG = MobileLoginView.class.getSimpleName();

  /**
   * Holds the raw input when the view is built, then is overwritten on each next click with the
   * prefixed "code-digits" form; the nested SMS callbacks read this field when they run, not a
   * copy taken at click time.
   */
  String phoneNumber = null;
  /**
   * Stays null only when no countries are configured; otherwise it holds the first configured
   * country until the picker changes it.
   */
  CountryCode selectedCountry;

  @Override
  public final View onCreateView(ViewGroup container) {
    // If inflation yields null, all wiring below is skipped, but the age tips are still shown and
    // null is returned.
    final View layout = SkinManager.getInstance().getLayout(activity,
        R.layout.noah_game__mobile_login, container, false);
    if (layout != null) {
      Context context = layout.getContext();
      if (context != null) {

        TextView title = (TextView) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title));
        if (title != null) {
          title.setText(context.getString(R.string.noah_game__mobile_title));
        }
        TextView subtitle = (TextView) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__login_subtitle));
        if (subtitle != null) {
          subtitle.setText(context.getString(R.string.noah_game__mobile_tips));
        }
        // The back control gets a touch area enlarged by 20dp; its click only reports an ApiError
        // with code 10003 and a null reason, and this scene does nothing else on its own.
        View back = layout
            .findViewById(SkinManager.getInstance().getId(R.id.noah_game__back));
        ViewUtils.expandViewTouchDelegateDp(back, 20);
        back.setOnClickListener(new CustomClickListener() {
          @Override
          public void onCustomClick(View v) {
            if (config.callback != null) {
              config.callback.onError(new ApiError(10003, null));
            }
          }
        }.setUnShivering());

        // Close behaves exactly like back, reporting the same 10003 error to the callback.
        View close = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__close));
        ViewUtils.expandViewTouchDelegateDp(close, 20);
        close.setOnClickListener(new CustomClickListener() {
          @Override
          protected void onCustomClick(View v) {
            if (config.callback != null) {
              config.callback.onError(new ApiError(10003, null));
            }
          }
        }.setUnShivering());

        final View inputBox = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__inputbox));
        final View deleteButton = layout
            .findViewById(SkinManager.getInstance().getId(R.id.noah_game__inputbox_delete));
        final EditText inputText = (EditText) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__inputbox_content));
        if (inputText != null) {
          // Seeds phoneNumber with any prefilled text so the delete button's initial visibility
          // below matches what the box already contains.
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
              // Runs after every edit, including the programmatic clear from the delete button:
              // non-empty text gives the pressed background and shows delete, empty text gives the
              // normal background and hides it.
              if (s.length() > 0) {
                inputBox.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.noah_game__inputbox_pressed));
                deleteButton.setVisibility(View.VISIBLE);
              } else {
                inputBox.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.noah_game__inputbox_normal));
                deleteButton.setVisibility(View.GONE);
              }
            }
          });
          if (deleteButton != null) {
            // The watcher only fires on later edits, so the starting state is set here from the
            // seeded text.
            deleteButton.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.GONE : View.VISIBLE);
            deleteButton.setOnClickListener(new CustomClickListener() {
              @Override
              public void onCustomClick(final View v) {
                // Clearing the text triggers afterTextChanged, which hides this button and resets
                // the box background.
                inputText.setText("");
              }
            }.setUnShivering());
          }
        }

        // country code
        final ArrayList<CountryCode> countries = GameUtils
            .parseCategoryList(StoreManager.getInstance().loadConfig().content);

        // countries comes from the stored config content; its size decides whether a selector is
        // shown and which country prefixes the number.
        final TextView countryCodeView = (TextView) layout
            .findViewById(SkinManager.getInstance().getId(R.id.noah_game__inputbox_country_code));
        final ImageView arrowView = (ImageView) layout
            .findViewById(SkinManager.getInstance().getId(R.id.noah_game__inputbox_arrow_down));
        final Button nextButton = (Button) layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__mobile_next));

        // Zero or one country hides the code label and arrow. With exactly one, it is still
        // selected silently; with zero, selectedCountry stays null and the next click falls back
        // to the "86-" prefix. For example, three configured countries show "+" plus the first
        // country's code.
        boolean hideCountrySelector = countries.isEmpty() || countries.size() == 1;
        if (hideCountrySelector) {
          countryCodeView.setVisibility(View.GONE);
          arrowView.setVisibility(View.GONE);
          if (countries.size() == 1) {
            selectedCountry = countries.get(0);
          }
        } else {
          countryCodeView.setVisibility(View.VISIBLE);
          arrowView.setVisibility(View.VISIBLE);
          selectedCountry = countries.get(0);
          countryCodeView.setText("+" + selectedCountry.code);
          if (countries.size() > 1) {
            CustomClickListener listener = new CustomClickListener() {
              @Override
              protected void onCustomClick(View v) {
                AlerterLog.debug("show countries code");

                // Opening the picker hides the next button and input box and shows the list in
                // their place; each open installs a new layout manager and adapter on the same
                // RecyclerView.
                nextButton.setVisibility(View.GONE);
                inputBox.setVisibility(View.GONE);

                final RecyclerView countryList = (RecyclerView) layout
                    .findViewById(SkinManager.getInstance().getId(R.id.noah_game__countries_codes));
                countryList.setVisibility(View.VISIBLE);
                countryList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                CountryCodeAdapter adapter = new CountryCodeAdapter(activity, countries, new CountryCodeListener() {
                  @Override
                  public void onCountrySelected(CountryCode country) {
                    // Picking a country reverses the swap above, updates the "+code" label and
                    // makes this country the prefix used by the next click.
                    countryList.setVisibility(View.GONE);

                    nextButton.setVisibility(View.VISIBLE);
                    inputBox.setVisibility(View.VISIBLE);

                    countryCodeView.setText("+" + country.code);
                    selectedCountry = country;
                  }
                });
                countryList.setAdapter(adapter);
              }
            }.setUnShivering();
            arrowView.setOnClickListener(listener);
            countryCodeView.setOnClickListener(listener);
          }
        }

        if (nextButton != null) {
          nextButton.setText(this.activity.getText(R.string.noah_game__safe_mail_next));
          nextButton.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
              // The text is read fresh on every click; an empty box only shows the hint toast and
              // sends no request.
              phoneNumber = inputText.getText().toString();
              if (TextUtils.isEmpty(phoneNumber)) {
                showToast(activity.getString(R.string.noah_game__mobile_hint));
                return;
              }

              // selectedCountry is only set when at least one country is configured. Otherwise the
              // fixed prefix below is used.
              if (selectedCountry != null) {
                // Example: country code 1 and input 5551234 give "1-5551234"; with no countries
                // configured the same input becomes "86-5551234".
                phoneNumber = selectedCountry.code + "-" + phoneNumber;
              } else {
                phoneNumber = "86-" + phoneNumber;
              }

              // The loading indicator is shown before the request and dismissed in both callbacks,
              // so an error leaves the user on this screen with a toast of the reason.
              LoadingManager.getInstance().show(activity);
              new MobileLoginInfoQuest(phoneNumber)
                  .fetchAsync(
                      new ResultCallback() {
                        @Override
                        public void onError(int requestId, ApiError error) {
                          LoadingManager.getInstance().dismiss();
                          showToast(error.getReason());
                        }

                        @Override
                        public void onSuccess(Object result) {
                          MobileLoginInfoResult x = (MobileLoginInfoResult) result;
                          LoadingManager.getInstance().dismiss();
                          // Only a result flagged isNew can lead to the consent dialog; any other
                          // result goes straight to sending the SMS.
                          boolean needShowDialog = x.isNew;

                          ProtocolLink left = null;
                          ProtocolLink right = null;
                          boolean more = false;

                          // Cases: no links leaves left null, so no dialog; one link gives the
                          // single-protocol text; two or more use only the first two, and a null
                          // second entry falls back to the single-protocol text. A null first
                          // entry also leaves left null.
                          ArrayList<ProtocolLink> links = SdkContext.getRuntimeConfig().getMethodSteps(LoginType.MOBILE);
                          if (links.size() == 1) {
                            left = links.get(0);
                            more = true;
                          } else if (links.size() >= 2) {
                            left = links.get(0);
                            right = links.get(1);
                            more = right == null;
                          }

                          // Sends the SMS without asking when the number is not new or there is no
                          // first protocol link; the loading indicator is shown again because the
                          // previous one was dismissed above.
                          if (!needShowDialog || left == null) {
                            LoadingManager.getInstance().show(activity);
                            new SendVerifySmsQuest(phoneNumber)
                                .fetchAsync(
                                    new ResultCallback() {
                                      @Override
                                      public void onError(int requestId, ApiError error) {
                                        LoadingManager.getInstance().dismiss();
                                        showToast(error.getReason());
                                      }

                                      @Override
                                      public void onSuccess(Object result) {
                                        LoadingManager.getInstance().dismiss();
                                        // Success opens scene 105 with a channel item built from
                                        // the prefixed number, passing config.callback on so the
                                        // next scene reports to the same caller.
                                        SceneInfo sceneInfo = new SceneInfo(105, LoginItemFactory
                                            .createChannelItem(105, "login_mobile_sms", "login_mobile",
                                                phoneNumber));
                                        sceneInfo.callback = config.callback;
                                        manager.show(sceneInfo);
                                      }
                                    });
                          } else {
                            // The same highlight color is used for every protocol name in the
                            // consent text.
                            int colorRes = SkinManager.getInstance().getColor(R.color.noah_game__login_privacy_highlight);
                            // Any exception while building the spans or dialog is only logged;
                            // loading has already been dismissed, so the user simply stays on this
                            // screen.
                            try {
                              final String leftLink = left.url;
                              ActionClickableSpan leftSpan = new ActionClickableSpan() {
                                @Override
                                public void onLinkClicked() {
                                  // Tapping the first protocol name starts NoahGameActivity with
                                  // launch_type 4, the DYNAMIC_WEB scene code under "secne" and
                                  // the link's url under "web_url".
                                  Intent intent = new Intent();
                                  intent.putExtra("launch_type", 4);
                                  intent.setClass(activity, NoahGameActivity.class);
                                  intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
                                  intent.putExtra("web_url", leftLink);
                                  activity.startActivity(intent);
                                }
                              };

                              SpannableString content = null;
                              if (more) {
                                // Single-protocol text: the one name, its color and its span are
                                // passed as one-element arrays that TextHelper.setColoredSpans
                                // pairs by index.
                                content = TextHelper.setColoredSpans(
                                    activity.getString(R.string.noah_game__single_protocol, left.name),
                                    new int[]{colorRes}, new String[]{left.name}, new ClickableSpan[]{leftSpan});
                              } else {
                                String message = activity.getString(R.string.noah_game__protocol, left.name,
                                    right.name);
                                // Reached only when right is non-null, because more is false
                                // exactly when a second link exists.
                                final String rightLink = right.url;
                                ActionClickableSpan rightSpan = new ActionClickableSpan() {
                                  @Override
                                  public void onLinkClicked() {
                                    // Same launch as the first link, but with the second link's
                                    // url.
                                    Intent intent = new Intent();
                                    intent.putExtra("launch_type", 4);
                                    intent.setClass(activity, NoahGameActivity.class);
                                    intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
                                    intent.putExtra("web_url", rightLink);
                                    activity.startActivity(intent);
                                  }
                                };

                                // The color, name and span arrays are parallel, so the first name
                                // gets the first span and the second name the second.
                                content = TextHelper.setColoredSpans(message,
                                    new int[]{colorRes, colorRes},
                                    new String[]{left.name, right.name},
                                    new ClickableSpan[]{leftSpan, rightSpan});
                              }

                              String accept = activity.getString(R.string.noah_game__accept);
                              String refuse = activity.getString(R.string.noah_game__refuse);
                              // Accept repeats the direct path: send the SMS, then open scene 105
                              // on success.
                              Alerter.Builder.dialogWithTwoButtons(
                                  activity,
                                  content,
                                  accept,
                                  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                      // The loading indicator is shown again here, since it was
                                      // dismissed when the login-info result arrived.
                                      LoadingManager.getInstance().show(activity);
                                      new SendVerifySmsQuest(phoneNumber)
                                          .fetchAsync(
                                              new ResultCallback() {
                                                @Override
                                                public void onError(int requestId, ApiError error) {
                                                  LoadingManager.getInstance().dismiss();
                                                  showToast(error.getReason());
                                                }

                                                @Override
                                                public void onSuccess(Object result) {
                                                  // Same hand-off as the direct path, so both routes
                                                  // reach the SMS scene with the same item and
                                                  // callback.
                                                  LoadingManager.getInstance().dismiss();
                                                  SceneInfo sceneInfo = new SceneInfo(105,
                                                      LoginItemFactory.createChannelItem(105,
                                                          "login_mobile_sms", "login_mobile", phoneNumber));
                                                  sceneInfo.callback = config.callback;
                                                  manager.show(sceneInfo);
                                                }
                                              });
                                    }
                                  },
                                  refuse,
                                  new DialogInterface.OnClickListener() {
                                    // Refuse runs no code, so no SMS is sent and the typed number
                                    // stays in the box for another try.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                      // noop
                                    }
                                  }).build();
                            } catch (Exception e) {
                              AlerterLog.logException(e);
                            }
                          }
                        }
                      });
            }
          }.setUnShivering());
        }
      }
    }

    // The icon is looked up in the activity's view hierarchy rather than in layout, so this also
    // runs when inflation returned null.
    ImageView agetipsIcon = (ImageView) this.activity
        .findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon_agetips));
    AgeTipsHelper.showAgeTips(this.activity, agetipsIcon);

    return layout;
  }

  @Override
  public final boolean onBackPressed() {
    // With a callback, the back key reports the same 10003 error as the back button and returns
    // true to mark it handled; without one it returns false so the key is handled elsewhere.
    if (config.callback != null) {
      config.callback.onError(new ApiError(10003, null));
      return true;
    } else {
      return false;
    }
  }
}
