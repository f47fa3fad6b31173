package com.elravo.game.ui.login2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameLoginManager;
import com.elravo.game.NoahGameActivity;
import com.elravo.game.R;
import com.elravo.game.UserProtocolCallback;
import com.elravo.game.api.GameConfig;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.flows.login.LoginFlow;
import com.elravo.game.thirdapi.ThirdPartyUtils;
import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.login.ChannelAdapter2;
import com.elravo.game.ui.login.GridSpacingDecoration;
import com.elravo.game.widgets.ActionClickableSpan;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.TextHelper;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * 登录更多选择页 - 配置决定展示选项
 */
public class LoginMoreView extends SceneBase {

    private static final String TAG = LoginMoreView.class.getSimpleName();

    /**
     * Same consent gate as the home page, read from and written to the hasAcceptPrivacy key.
     */
    boolean privacyAccepted = false;

    /**
     * Builds the grid of all login options together with the restore-account, back and protocol
     * rows.
     */
    @Override
    public final View onCreateView(ViewGroup parent) {
        View layout = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__channel_login_more, parent, false);
        // Read before the null checks below; those early returns hand back the layout without any
        // setup.
        privacyAccepted =config.extra.optBoolean("hasAcceptPrivacy", false);


        if (layout == null) {
            return layout;
        }
        Context context = layout.getContext();
        if (context == null) {
            return layout;
        }
        TextView titleText = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__channel_login_choose_text));
        if (titleText != null) {
            titleText.setText(context.getString(R.string.noah_game__login_channel_choose_type));
        }
        // Used without a null check, so the layout must contain this view. When restore is enabled
        // it only calls manager.onStart, and only after consent.
        ImageView backup = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_restore_account));
        if (SdkContext.getRuntimeConfig().isFallbackEnabled()) {
            backup.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View view) {
                    if (privacyAccepted) {
                        manager.onStart();
                    } else {
                        showToast(activity.getString(R.string.noah_game__protocol_warn));
                    }
                }
            }.setUnShivering());
        } else {
            backup.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__channel_login_more_items));
        final ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> loginOptions = new ArrayList<>();
        ArrayList<GameConfig.LoginChannel> channelList = SdkContext.getRuntimeConfig().getMethods();
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // false selects the variant for this page; the home page passes true.
        loginOptions.addAll(LoginFlow.buildLoginOptions(activity, channelList, false, landscape));

        // Unlike the home page, a missing RecyclerView also counts as having no options and
        // reports the error.
        if (recyclerView == null || channelList == null || channelList.isEmpty() || loginOptions.isEmpty()) {
            manager.onError(new ApiError(10003, null));
        } else {
            // Three columns in landscape and two in portrait; the spacing decoration must get the
            // same count.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, landscape ? 3 : 2));
            int spanLarge = activity.getResources().getDimensionPixelSize(SkinManager.getInstance()
                        .getId(R.dimen.noah_game__spacing_10));
            int spanSmall = activity.getResources().getDimensionPixelSize(SkinManager.getInstance()
                        .getId(R.dimen.noah_game__spacing_5));
            recyclerView.addItemDecoration(new GridSpacingDecoration(landscape ? 3 : 2, spanLarge, spanSmall));
            recyclerView.setAdapter(new ChannelAdapter2(context, R.layout.noah_game__channel_login_item, loginOptions,
                    new ChannelAdapter2.OnChannelClickListener() {
                        @Override
                        public void onChannelClick(LoginType type) {
                            if (privacyAccepted) {
                                // Every grid entry launches through CHANNEL_LOGIN with no label.
                                manager.onAction(FlowScene.CHANNEL_LOGIN, null, type);
                            } else {
                                showToast(activity.getString(R.string.noah_game__protocol_warn));
                            }
                        }
                    }));
        }

        View close = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__back));
        // Closing here calls onStop, while the home page's close reports an error.
        ViewUtils.expandViewTouchDelegateDp(close, 20);
        close.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                manager.onStop();
            }
        }.setUnShivering());

        // Unlike the home page, the protocol row is set up whatever else is in the layout.
        final View protocolView = layout.findViewById(R.id.noah_game__channel_login_protocol);
        // 从配置中获取协议链接
        ArrayList<GameConfig.ProtocolLink> links = SdkContext.getRuntimeConfig().getSteps();
        boolean single = false;
        GameConfig.ProtocolLink link1 = null, link2 = null;
        // 只有一个协议链接时使用单协议文案
        if (links.size() == 1) {
            link1 = links.get(0);
            single = true;
        } else if (links.size() >= 2) {
            link1 = links.get(0);
            link2 = links.get(1);
            // A null second entry falls back to the single-protocol text.
            single = (link2 == null);
        }
        // With no first link there is nothing to accept: consent is granted and the row is hidden
        // but keeps its space.
        if (link1 == null) {
            protocolView.setVisibility(View.INVISIBLE);
            privacyAccepted = true;
        } else {
            final CheckBox checkBox = layout.findViewById(R.id.noah_game__checkbox);
            // Set before the listener is attached, so restoring the saved state does not write it
            // back.
            checkBox.setChecked(privacyAccepted);
            protocolView.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    privacyAccepted = isChecked;
                    try {
                        config.extra.put("hasAcceptPrivacy", privacyAccepted);
                    } catch (JSONException ex) {
                    }
                }
            });

            final GameConfig.ProtocolLink finalLink2 = link2;
            final String firstName = link1.name;
            final int firstColor = SkinManager.getInstance().getColor(R.color.noah_game__login_privacy_highlight);
            // Declared outside the try so the catch can show the plain text; it is still null if
            // the failure happens before formatting.
            String strLink = null;
            try {
                final String firstUrl = link1.url;

                ClickableSpan firstSpan = new ActionClickableSpan() {
                    @Override
                    public void onLinkClicked() {
                        // The host callback may show the protocol itself only when protocol
                        // support is available and the build is not overseas; otherwise the URL
                        // opens in the web scene.
                        if (ThirdPartyUtils.isProtocolAvailable() && !SdkContext.getInstance().isOverseas()) {
                            UserProtocolCallback callback = GameLoginManager.getInstance().protocolCallback;
                            if (callback != null && callback.showProtocol(activity, true)) {
                                return;
                            }
                        }
                        Intent intent = new Intent();
                        intent.putExtra("launch_type", 4);
                        intent.setClass(activity, NoahGameActivity.class);
                        intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
                        intent.putExtra("web_url", firstUrl);
                        activity.startActivity(intent);
                    }
                };
                SpannableString spannable;
                String protocol;
                if (single) {
                    protocol = activity.getString(R.string.noah_game__single_protocol, firstName);
                    strLink = protocol;
                    // Colors, names and spans are parallel arrays: index i in each belongs to the
                    // same link.
                    spannable = TextHelper.setColoredSpans(protocol,
                            new int[]{firstColor},
                            new String[]{firstName},
                            new ClickableSpan[]{firstSpan});
                } else {
                    final String secondName = finalLink2.name;
                    final String secondUrl = finalLink2.url;
                    // Both links share the one highlight color.
                    int secondColor = firstColor;
                    ClickableSpan secondSpan = new ActionClickableSpan() {
                        @Override
                        public void onLinkClicked() {
                            if (ThirdPartyUtils.isProtocolAvailable() && !SdkContext.getInstance().isOverseas()) {
                            UserProtocolCallback callback = GameLoginManager.getInstance().protocolCallback;
                            if (callback != null && callback.showProtocol(activity, true)) {
                                return;
                            }
                          }
                            Intent intent = new Intent();
                            intent.putExtra("launch_type", 4);
                            intent.setClass(activity, NoahGameActivity.class);
                            intent.putExtra("secne", FlowScene.DYNAMIC_WEB.code);
                            intent.putExtra("web_url", secondUrl);
                            activity.startActivity(intent);
                        }
                    };
                    protocol = activity.getString(R.string.noah_game__protocol, firstName, secondName);
                    strLink = protocol;
                    spannable = TextHelper.setColoredSpans(strLink,
                            new int[]{firstColor, secondColor},
                            new String[]{firstName, secondName},
                            new ClickableSpan[]{firstSpan, secondSpan});
                }

                TextView txtProtocol = layout.findViewById(R.id.noah_game__protocol_text);
                // LinkMovementMethod lets the spans receive taps; the transparent highlight hides
                // the tap background.
                txtProtocol.setMovementMethod(LinkMovementMethod.getInstance());
                txtProtocol.setHighlightColor(Color.TRANSPARENT);
                txtProtocol.setText(spannable);

                // Tapping the text toggles the checkbox, which runs the listener above and saves
                // the choice.
                txtProtocol.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });

            } catch (Exception ex) {
                // On failure the text falls back to the unstyled protocol string; the checkbox is
                // already wired by then.
                AlerterLog.logException(ex);
                TextView txtProtocol = layout.findViewById(R.id.noah_game__protocol_text);
                txtProtocol.setText(strLink);
            }
        }
        return
               layout;
    }

    @Override
    public final boolean onBackPressed() {
        // Back closes this page with onStop and consumes the event.
        manager.onStop();
        return true;
    }
}
