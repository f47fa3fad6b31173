/*
 * Builds the first login screen: a horizontal row of login channels from the runtime config, an
 * optional quick-login row for a stored account, and an agreement checkbox with one or two
 * clickable protocol links. onCreateView wires every control to the scene manager. The shared
 * privacyAccepted flag gates the channel actions and quick login; of the channel actions, only
 * MORE passes without it. The flag is seeded from and written back to config.extra under
 * "hasAcceptPrivacy", which the more-options scene also reads and writes, so the choice carries
 * between them. Closing, pressing back, or having no usable channel all report the same loginError
 * to the manager.
 */
package com.elravo.game.ui.login2;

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

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.flows.login.LoginPageNode;
import com.elravo.game.store.QuickLoginStore;
import com.elravo.game.store.StoreManager;
import com.elravo.game.thirdapi.ThirdPartyUtils;
import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.scene.ContentListener;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.ui.login.ChannelAdapter;
import com.elravo.game.ui.login.ListSpacingDecoration;
import com.elravo.game.widgets.ActionClickableSpan;
import com.elravo.game.widgets.AgeTipsHelper;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.TextHelper;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * 登录首页 - 配置决定展示选项
 */
public class LoginHomeView extends SceneBase {


    /**
     * Error with code 10003, created in onCreateView and reported on close, on back press and when
     * no channel option can be built; onBackPressed uses it, so it is only set once onCreateView
     * has run.
     */
    ApiError loginError;

    /**
     * Read by the click handlers at click time, so a later checkbox change takes effect without
     * rebinding any listener; forced to true when no protocol link is configured.
     */
    boolean privacyAccepted = false;
    /**
     * Kept as a field so onHiddenChanged can toggle the row later; it is null when the skin layout
     * has no such view.
     */
    private View quickLoginView;
    /**
     * Set to QUICK_LOGIN only when the quick-login row is shown during creation; onHiddenChanged
     * re-shows the row only when this is non-null, and the row's click passes it on to the
     * manager.
     */
    LoginType lastLoginType;

    @Override
    public final View onCreateView(ViewGroup parent) {
        // Both the layout and most view ids go through SkinManager, so a skin can replace them;
        // the protocol views further down are looked up by plain R ids instead.
        View layout = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__channel_login_home, parent, false);
        loginError = new ApiError(10003, null);

        View closeBtn = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__close));

        // Widens the close button's touch area by 20 dp so the small icon is easier to hit.
        ViewUtils.expandViewTouchDelegateDp(closeBtn, 20);
        closeBtn.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View view) {
                // Closing ends the whole login as a failure rather than just stopping this scene.
                manager.onError(loginError);
            }
        }.setUnShivering());

        //年龄提示
        ImageView ageTipsIcon = activity.findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon_agetips));
        // The age-tips icon is found in the activity's view hierarchy, not in the layout just
        // inflated.
        AgeTipsHelper.showAgeTips(activity, ageTipsIcon);

        // 读取前一次选择是否接受协议
        privacyAccepted =config.extra.optBoolean("hasAcceptPrivacy", false);

        // 获取所有的登录方式
        final ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> loginOptions2 = new ArrayList<>();
        ArrayList<GameConfig.LoginChannel> channels = SdkContext.getRuntimeConfig().getMethods();
        int orientation = activity.getResources().getConfiguration().orientation;
        // Orientation is read once at creation and decides the options built and how the adapter
        // lays them out.
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        // buildLoginOptions turns the configured channels into button entries; this screen passes
        // true where the more-options screen passes false.
        loginOptions2.addAll(LoginPageNode.buildLoginOptions(activity, channels, true, landscape));

        // A null or empty channel list, or channels that yield no entries, fails the login at
        // once; the rest of the screen is still built and returned.
        if (channels == null || channels.isEmpty() || loginOptions2.isEmpty()) {
            manager.onError(loginError);
        } else {
            final int count = loginOptions2.size();
            RecyclerView recyclerView = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__channels));
            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            int margin = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().getId(R.dimen.noah_game__margin_10));
            // The spacing decoration is given the option count and the margin in pixels.
            recyclerView.addItemDecoration(new ListSpacingDecoration(count, margin));
            recyclerView.setAdapter(new ChannelAdapter(activity, landscape, loginOptions2,
                    new ContentListener() {
                        @Override
                        public void onStart() {
                            manager.onStart();
                        }

                        @Override
                        public void onError(ApiError error) {
                            manager.onError(error);
                        }

                        @Override
                        public void onEvent(SceneResult result) {
                            manager.onEvent(result);
                        }

                        @Override
                        public void onAction(FlowScene scene, String label, LoginType type) {
                            // 未接受协议时只允许打开"更多"登录方式
                            if (!privacyAccepted && LoginType.MORE != type) {
                                showToast(activity.getString(R.string.noah_game__protocol_warn));
                            } else {
                                manager.onAction(scene, label, type);
                            }
                        }

                        @Override
                        public void onResult(UserAccountInfo account) {
                            manager.onResult(account);
                        }

                        @Override
                        public void onStop() {
                            manager.onStop();
                        }
                    }));
        }

        // 快捷登录
        quickLoginView = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__channel_login_last));
        if (quickLoginView != null) {
            StoreManager storeManager = StoreManager.getInstance();
            // A session store is asked for account state both here and in onHiddenChanged.
            QuickLoginStore store = storeManager.newSessionStore();
            // 快捷登录已开启且存在可用账号时才显示
            if (!SdkContext.getRuntimeConfig().getButtonConfig().enabled || store.noActiveAccounts() || !store.hasActiveAccount()) {
                if (quickLoginView != null) {
                    quickLoginView.setVisibility(View.GONE);
                }
            } else {
                // Only the icon of this content is used; the label comes from the quick-login
                // string resource.
                final ChannelEntry.ButtonContent content = ChannelEntry.createButtonContent(activity, LoginType.QUICK_LOGIN, 1);
                TextView txtName = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__channel_login_last_text));
                ImageView imgStatus = layout.findViewById(SkinManager.getInstance().getId(R.id.noah_game__channel_login_last_icon));
                if (txtName != null) {
                    txtName.setText(activity.getString(R.string.noah_game__quick_login));
                }
                if (imgStatus != null) {
                    imgStatus.setImageDrawable(content.icon);
                }
                if (quickLoginView != null) {
                    quickLoginView.setVisibility(View.VISIBLE);
                    lastLoginType = LoginType.QUICK_LOGIN;
                }
            }

            // 快捷登录返回上次登录
            if (quickLoginView != null) {
                // The listener is attached whether or not the row is shown; an accepted click
                // forwards CHANNEL_LOGIN with lastLoginType, otherwise the warning toast appears.
                quickLoginView.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View view) {
                        if (privacyAccepted) {
                            manager.onAction(FlowScene.CHANNEL_LOGIN, null, lastLoginType);
                        } else {
                            showToast(activity.getString(R.string.noah_game__protocol_warn));
                        }
                    }
                }.setUnShivering());
            }

            final View protocolView = layout.findViewById(R.id.noah_game__channel_login_protocol);

            ArrayList<GameConfig.ProtocolLink> links = SdkContext.getRuntimeConfig().getSteps();
            // Picks the text: one link gives the single-protocol string; two or more use only the
            // first two, and a null second entry drops back to single; none leaves link1 null.
            boolean single = false;
            GameConfig.ProtocolLink link1;
            GameConfig.ProtocolLink link2 = null;

            // 只有一个协议链接时使用单协议文案
            if (links.size() == 1) {
                link1 = links.get(0);
                single = true;
            } else if (links.size() >= 2) {
                link1 = links.get(0);
                link2 = links.get(1);
                single = link2 == null;
            } else {
                link1 = null;
            }
            // With no first link the agreement area turns INVISIBLE, keeping its space, and the
            // flag becomes true so every gated action passes.
            if (link1 == null) {
                protocolView.setVisibility(View.INVISIBLE);
                privacyAccepted = true;
            } else {
                final CheckBox checkBox = layout.findViewById(R.id.noah_game__checkbox);
                // Starting from the stored flag keeps the previous choice when this screen is
                // rebuilt.
                checkBox.setChecked(privacyAccepted);
                protocolView.setVisibility(View.VISIBLE);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        privacyAccepted = isChecked;
                        try {
                            // Written back so the other login scene and later rebuilds read the
                            // same choice; a JSONException is swallowed, which leaves only the
                            // in-memory flag updated.
                            config.extra.put("hasAcceptPrivacy", privacyAccepted);
                        } catch (JSONException ex) {
                        }
                    }
                });

                // Dereferenced only in the two-link branch, where single is false and so link2 is
                // non-null.
                final GameConfig.ProtocolLink finalLink2 = link2;
                final String firstName = link1.name;
                final int firstColor = SkinManager.getInstance().getColor(R.color.noah_game__login_privacy_highlight);
                // Keeps the formatted text so the catch block can show it without links; it stays
                // null if the failure comes before formatting.
                String strLink = null;
                try {
                    final String firstUrl = link1.url;
                    ClickableSpan firstSpan = new ActionClickableSpan() {
                        @Override
                        public void onLinkClicked() {
                            // The host's protocol callback is tried first, only when the
                            // third-party protocol check passes and the SDK is not overseas; a
                            // true return ends the click, otherwise the URL opens in
                            // NoahGameActivity's dynamic web scene.
                            if (ThirdPartyUtils.isProtocolAvailable() && !SdkContext.getInstance().isOverseas()) {
                                UserProtocolCallback callback = GameLoginManager.getInstance().protocolCallback;
                                if (callback != null && callback.showProtocol(activity, true)) {
                                    return;
                                }
                            }
                            Intent intent = new Intent();
                            // This intent matches the second link's intent except for the web_url
                            // value.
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
                        // Names, colors and spans go in matching order: the i-th name inside the
                        // formatted text gets the i-th color and click span.
                        spannable = TextHelper.setColoredSpans(protocol,
                                new int[]{firstColor},
                                new String[]{firstName},
                                new ClickableSpan[]{firstSpan});
                    } else {
                        final String secondName = finalLink2.name;
                        final String secondUrl = finalLink2.url;
                        // Both links share the one highlight color.
                        final int secondColor = firstColor;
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
                        // The two-link string takes the first and second names as its two format
                        // arguments.
                        protocol = activity.getString(R.string.noah_game__protocol, firstName, secondName);
                        strLink = protocol;
                        spannable = TextHelper.setColoredSpans(strLink,
                                new int[]{firstColor, secondColor},
                                new String[]{firstName, secondName},
                                new ClickableSpan[]{firstSpan, secondSpan});
                    }

                    TextView txtProtocol = layout.findViewById(R.id.noah_game__protocol_text);
                    // LinkMovementMethod makes the spans respond to taps, and a transparent
                    // highlight hides the tint drawn over a pressed link.
                    txtProtocol.setMovementMethod(LinkMovementMethod.getInstance());
                    txtProtocol.setHighlightColor(Color.TRANSPARENT);
                    txtProtocol.setText(spannable);

                    // Tapping the protocol text toggles the checkbox, which fires the change
                    // listener above and so updates both the flag and config.extra.
                    txtProtocol.setOnClickListener(new CustomClickListener() {
                        @Override
                        protected void onCustomClick(View v) {
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });

                } catch (Exception ex) {
                    // Any failure while building the spans is logged, and the plain text is shown
                    // instead if it was already formatted.
                    AlerterLog.logException(ex);
                    TextView txtProtocol = layout.findViewById(R.id.noah_game__protocol_text);
                    txtProtocol.setText(strLink);
                }
            }
        }

        return layout;
    }

    /**
     * When the scene becomes visible again the store is rechecked: no active accounts makes the
     * row INVISIBLE, otherwise it reappears only if it was shown at creation. Nothing changes
     * while hiding or when the quick-login button is disabled in config.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (SdkContext.getRuntimeConfig().getButtonConfig().enabled) {
                StoreManager storeManager = StoreManager.getInstance();
                QuickLoginStore store = storeManager.newSessionStore();
                if (store.noActiveAccounts()) {
                    if (quickLoginView != null) {
                        quickLoginView.setVisibility(View.INVISIBLE);
                    }
                } else if (quickLoginView != null && lastLoginType != null) {
                    quickLoginView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Back is consumed and behaves like the close button, ending the login with loginError.
        manager.onError(loginError);
        return true;
    }
}
