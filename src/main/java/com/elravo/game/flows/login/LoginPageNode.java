/*
 * Runs the login screen. exec lays out the login page in the host activity and shows either the
 * mobile login item or the channel home scene inside a ContentManager panel. buildLoginOptions
 * turns the configured channel list into button entries, trimming long lists to a few entries plus
 * a MORE entry. Login attempts run through startLoginFlow, which starts a LoginFlowNode on the
 * same panel, passes only successes to the flow callback, and records Integer progress as
 * errorCode. handleLoginError uses the error's bound types and the scene to choose between a guest
 * restart, a dialog for a bound channel, or a direct retry.
 */
package com.elravo.game.flows.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.api.DeviceMigrateCodeRequest;
import com.elravo.game.api.GameConfig;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.ViewNode;
import com.elravo.game.flows.bean.BaseLoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.thirdapi.ThirdPartyUtils;
import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.dialog.AlertDialogHelper;
import com.elravo.game.ui.dialog.HelperPositiveButtonListener;
import com.elravo.game.ui.dialog.HelperNegativeButtonListener;
import com.elravo.game.ui.login2.LoginItemFactory;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;
import com.elravo.game.widgets.TextHelper;
import com.elravo.game.widgets.WindowUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 登录流程
 */
public final class LoginPageNode extends ViewNode {

    private LoginType loginType;
    /**
     * Failure code that LoginViewActions.onError reports. It starts at 10003 and is overwritten by
     * each step failure and by any Integer progress update.
     */
    int errorCode = 10003;

    /**
     * The byte argument only selects the private overload and is never read.
     */
    public LoginPageNode(FragmentActivity activity, LifeCycleManager lifeCycleManager,
                     FlowScene scene) {
        this(activity, lifeCycleManager, scene, (byte) 0);
    }

    private LoginPageNode(FragmentActivity activity, LifeCycleManager lifeCycleManager,
                      FlowScene scene,
                      byte dummy) {
        super(activity, lifeCycleManager, scene);
        this.scene = scene;
        // Private and set to null here. exec's mobile branch needs it to equal MOBILE.
        this.loginType = null;
    }

    /**
     * Inflates the login layout and builds a fresh panel. The channel-login scene with MOBILE type
     * shows the mobile item. Every other case shows home scene 101, driven by LoginViewActions.
     */
    @Override
    public void exec(final FlowCallback callback) {
        // Replaces whatever the activity was showing. Each exec call builds a new panel, so the
        // previous panel's state is dropped.
        activity.setContentView(R.layout.noah_game__login);
        panel = new ContentManager(activity, scene);
        if (FlowScene.CHANNEL_LOGIN == scene && LoginType.MOBILE == loginType) {
            // The mobile item reports through ViewCallback, so panel.listener is left unset on
            // this path.
            panel.show(LoginItemFactory.createMobileLoginItem(null, new ViewCallback(this, callback)));
        } else {
            // The listener is attached before show(), so the home scene's callbacks go to
            // LoginViewActions.
            panel.listener = new LoginViewActions(this, callback);
            // Scene 101 passes null where scenes 102 and 103 in LoginViewActions pass
            // "login_home".
            SceneInfo sceneInfo = new SceneInfo(101, LoginItemFactory.createChannelItem(101, "login_home", null, null));
            sceneInfo.result = null;
            // The panel becomes the host for later login flows, which startLoginFlow attaches to
            // it.
            panel.show(sceneInfo);
        }
    }

    /**
     * Returns entries for enabled, known channels in config order. A null context gives an empty
     * list. Otherwise allowedTypes must not be null. QQ, WeChat and VK are dropped when their app
     * is not installed. Guest is dropped when hidden. Inherit is dropped when no migrate code can
     * be made.
     */
    public static ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> buildLoginOptions(Context context,
                                                                                      List<GameConfig.LoginChannel> allowedTypes,
                                                                                      boolean needShowMore,
                                                                                      boolean hasHotZone) {
        // Created first so that the null-context case can return it empty.
        ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> loginChannelEntryList = new ArrayList<>();
        if (null == context) {
            return loginChannelEntryList;
        }

        GameConfig.LoginChannel channel;
        LoginType loginType;
        ChannelEntry<ChannelEntry.ButtonLabel> channelEntry;
        for (Iterator<GameConfig.LoginChannel> iterator = allowedTypes.iterator(); iterator.hasNext(); ) {
            channel = iterator.next();
            loginType = channel.type;
            // Disabled and unknown entries are skipped before any install or config check runs.
            if (!channel.enabled || LoginType.UNKNOWN == loginType) {
                continue;
            }
            // Exactly one branch applies to each type. Types with no special rule fall to the
            // plain-label branch.
            if (LoginType.QQ == loginType && !ThirdPartyUtils.isQqInstalled(context)) {
                continue;
            } else if (LoginType.WECHAT == loginType && !ThirdPartyUtils.isWeChatInstalled(context)) {
                continue;
            } else if (LoginType.VK == loginType && !ThirdPartyUtils.isVkInstalled(context)) {
                continue;
            } else if (LoginType.GUEST == loginType && SdkContext.getInstance().isHiddenGuest()) {
                continue;
            } else if (loginType == LoginType.INHERIT) {
                // The generated code is shown in the Inherit button label. A null or empty code
                // drops the channel.
                String code = DeviceMigrateCodeRequest.generateCodeFrom(StoreManager.getInstance().loadUserInfo(), SdkContext.getRuntimeConfig().getMethodDesc(loginType));
                if (TextUtils.isEmpty(code)) {
                    continue;
                }
                // The Inherit entry is the only one built with the two-argument label, which
                // carries the generated code.
                channelEntry = new ChannelEntry<>(loginType, new ChannelEntry.ButtonLabel(ChannelEntry.createButtonContentWithColor(context, loginType, 1), code));
            } else {
                channelEntry = new ChannelEntry<>(loginType, new ChannelEntry.ButtonLabel(ChannelEntry.createButtonContentWithColor(context, loginType, 1)));
            }
            // Entries keep the order of the config list.
            loginChannelEntryList.add(channelEntry);
        }

        // Too many channels: keep the first ones and append a "more" entry
        boolean extendedLayout = SdkContext.getRuntimeConfig().isPolicyAccepted();
        // The kept count and the threshold differ. With a hot zone and 5 entries, extended layout
        // keeps 3 and adds MORE, giving 4 buttons. Non-extended keeps 2 and adds MORE, giving 3.
        // Without a hot zone, more than 2 entries become 2 plus MORE.
        int many = extendedLayout && hasHotZone ? 3 : 2;
        // For example, with a hot zone and exactly 3 entries, 3 > 3 is false, so all 3 are kept
        // and no MORE entry is added.
        boolean needShowHotZoneBtn = hasHotZone ? loginChannelEntryList.size() > 3 : loginChannelEntryList.size() > 2;
        // When needShowMore is false, every entry is returned even past the threshold.
        if (needShowHotZoneBtn && needShowMore) {
            // Copying the subList keeps the returned list from being a view over the discarded
            // full list.
            loginChannelEntryList = new ArrayList<>(loginChannelEntryList.subList(0, many));
            // The threshold was already passed, and many is at most 3, so the list is long enough
            // for subList.
            ChannelEntry.ButtonLabel label;
            // Only the hot-zone, non-extended layout uses the coloured MORE button.
            if (hasHotZone && !extendedLayout) {
                label = new ChannelEntry.ButtonLabel(ChannelEntry.createButtonContentWithColor(context, LoginType.MORE, 1));
            } else {
                // Every other layout uses the plain MORE button.
                label = new ChannelEntry.ButtonLabel(ChannelEntry.createButtonContent(context, LoginType.MORE, 1));
            }
            channelEntry = new ChannelEntry<>(LoginType.MORE, label);
            loginChannelEntryList.add(channelEntry);
        }

        // The returned list may hold fewer entries than the config when channels are filtered out,
        // and never more than many plus one once trimmed.
        return loginChannelEntryList;
    }

    /**
     * Runs a LoginFlowNode that shares this panel. Success goes to the callback. Failure only shows an
     * alert and, for a deleted account, resets the current scene, so the user stays on the login
     * screen.
     */
    private void startLoginFlow(final FlowScene scene,
                                final String accountName,
                                final LoginType loginType,
                                final FlowCallback callback) {
        // A new flow node is made for each attempt, carrying the scene, account name and type that
        // this attempt uses.
        LoginFlowNode login2 = new LoginFlowNode(activity, getLifeCycleManager(), scene, accountName, loginType);
        // Set before start so that the flow's views appear inside the panel this page already
        // shows.
        login2.loginView = this.panel;
        login2.start(new FlowCallback() {
            @Override
            public void onFinish(Node source, FlowResult result) {
                // result must not be null. On failure getError must not be null either, because
                // isAccountDelete is called on it.
                if (result.isSuccess()) {
                    if (callback != null) {
                        callback.onFinish(source, result);
                    }
                } else {
                    ApiError error = result.getError();
                    if (error.isAccountDelete()) {
                        // The current scene is shown again before the alert, so the user sees the
                        // login screen reset behind it.
                        panel.currentScene.onShow();
                    }
                    Alerter.Builder.fromApiError(activity, error, null).build();
                }
            }

            @Override
            public void onUpdate(Node source, FlowResult result) {
                // Integer progress data becomes the code reported by a later onError.
                if (result.getData() instanceof Integer) {
                    // The last Integer update wins, and the unboxed value replaces the starting
                    // 10003.
                    errorCode = (Integer) result.getData();
                }
            }
        });
    }

    /**
     * Returns true when the error was taken over by a dialog or a new login. It returns false when
     * error is null, has no bound types, or all bound types are UNKNOWN or GUEST.
     */
    protected boolean handleLoginError(final FlowScene scene,
                                       final LoginType loginType,
                                       final String accountName,
                                       ApiError error,
                                       final FlowCallback callback) {
        // When error is not null, boundTypes must not be null, because size() is called on it.
        if (null != error && error.boundTypes.size() > 0) {
            // Loaded up front because the final fallback reads userInfo.uid as well as the account
            // name used here.
            BaseLoginInfo userInfo = StoreManager.getInstance().loadAccountDetail();
            String username = userInfo == null ? null : userInfo.account;
            // True when the guest-bound check is on, a stored account name exists, and this
            // attempt is not a guest login.
            boolean encounterGuestBounded = SdkContext.getSettings().checkGuestBound
                    && !TextUtils.isEmpty(username)
                    && LoginType.GUEST != loginType;
            // Channel login always gets this dialog. OK restarts as a guest in START_NEW_GAME with
            // no account name. Cancel does nothing, but the error still counts as handled.
            if (FlowScene.CHANNEL_LOGIN == scene || (encounterGuestBounded && FlowScene.SWITCH_ACCOUNT != scene)) {
                // Order matters: this test comes first, so a channel login with bound types never
                // reaches the switch-account or bound-type branches. For example, SWITCH_ACCOUNT
                // with the guest-bound condition true fails this test and moves on to the next
                // one.
                String message = activity.getString(R.string.noah_game__login_guest_bounded_tips);
                String ok = activity.getString(R.string.noah_game__confirm_sure);
                String cancel = activity.getString(R.string.noah_game__confirm_cancel);
                Alerter.Builder.nonCancelableDialogWithTwoButtons(activity, message, ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLoginFlow(FlowScene.START_NEW_GAME, null, LoginType.GUEST, callback);
                    }
                }, cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).build();
                // True is returned as soon as the dialog is built, before the user picks either
                // button.
                return true;
            } else if (FlowScene.SWITCH_ACCOUNT == scene && !TextUtils.isEmpty(error.getReason())) {
                String ok = activity.getString(R.string.noah_game__confirm_sure);
                Alerter.Builder.cancelableDialog(activity, error.getReason(), ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLoginFlow(FlowScene.START_NEW_GAME, null, LoginType.GUEST, callback);
                    }
                }).build();
                return true;
            }

            // Each code is turned into a LoginType in the order the server gave. Codes that
            // fromCode does not match land in the UNKNOWN check below.
            List<LoginType> loginTypes = new ArrayList<>();
            List<Integer> allTypes = error.boundTypes;
            for (int i = 0; i < allTypes.size(); i++) {
                LoginType type = LoginType.fromCode(allTypes.get(i));
                loginTypes.add(type);
            }
            // Only the first bound type that is not UNKNOWN or GUEST is used, because the loop
            // returns after it.
            for (LoginType type : loginTypes) {
                // For example, bound types [GUEST, QQ] skip GUEST and act on QQ, while [GUEST]
                // alone leaves the loop and returns false.
                if (LoginType.UNKNOWN == type
                        || LoginType.GUEST == type) {
                    continue;
                }
                // The quick-login guide offers that channel in a custom dialog. Its button reruns
                // the login with the same scene and account name.
                if (FlowScene.QUICK_LOGIN_GUIDE == scene) {
                    // One helper is shared by both button listeners of this dialog.
                    AlertDialogHelper helper = new AlertDialogHelper();
                    Activity host = activity;
                    // The reason and button content are fixed before the dialog is built, so the
                    // dialog shows this error and this channel.
                    String reason = error.getReason();
                    ChannelEntry.ButtonContent content = ChannelEntry.createButtonContentWithColor(activity, type, 1);
                    DialogInterface.OnClickListener onLogin = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startLoginFlow(scene, accountName, type, callback);
                        }
                    };
                    DialogInterface.OnClickListener onClose = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    // If the activity is gone, the no-op close handler runs and the error is still
                    // reported as handled.
                    if (host != null && !host.isFinishing()) {
                        // Built on the still-live host, with cancel disabled so only the two
                        // buttons close it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(host);
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        // The window stays not focusable while shown. It is made focusable again
                        // only after applyImmersiveMode below.
                        WindowUtils.setAltFocusable(dialog.getWindow());
                        // A failed show() ends quietly with true. BadTokenException is not logged,
                        // while any other exception is.
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            return true;
                        } catch (Exception e) {
                            AlerterLog.logException(e);
                            return true;
                        }
                        // The layout is set after show(), and the views below are looked up in it.
                        View layout = SkinManager.getInstance()
                                .getLayout(host, R.layout.noah_game__guide_dialog, null, false);
                        // The same width is passed to the content parameters and to the window
                        // below.
                        int width = SkinManager.getInstance()
                                .getDimensionPixelOffset(R.dimen.noah_game__login_alert_dialog_with_colse_width);
                        dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // The default dialog background is swapped for a transparent one, so
                            // only the inflated layout is drawn.
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                            window.setGravity(Gravity.CENTER);
                            // Immersive mode is applied while the window still cannot take focus,
                            // and focus is given back only after that.
                            WindowUtils.applyImmersiveMode(window);
                            WindowUtils.clearAltFocusable(window);
                        }
                        ((TextView) dialog.findViewById(SkinManager.getInstance()
                                .getId(R.id.noah_game__aas_alert_message))).setText(reason);
                        // These views come from the layout set above, so setContentView must stay
                        // before these lookups.
                        View typeView = dialog.findViewById(SkinManager.getInstance().getId(R.id.noah_game__type));
                        ImageView iconView = (ImageView) dialog.findViewById(SkinManager.getInstance()
                                .getId(R.id.noah_game__icon));
                        TextView titleView = (TextView) dialog.findViewById(SkinManager.getInstance()
                                .getId(R.id.noah_game__title));
                        // If filling the channel button fails, it becomes invisible but keeps its
                        // space, leaving only the close button.
                        try {
                            titleView.setText(content.label);
                            TextHelper.autoSizeText(content.label, titleView,
                                    SkinManager.getInstance()
                                            .getDimensionPixelOffset(R.dimen.noah_game__channel_text_view_size_89));
                            titleView.setTextColor(content.color);
                            // The old background is cleared before loadChannelIcon draws the icon
                            // for this channel.
                            iconView.setBackgroundResource(0);
                            GameUtils.loadChannelIcon(type, content.icon, iconView);
                            // The click listener is attached last in the try, so an earlier
                            // failure leaves the channel area both invisible and without a click
                            // handler.
                            typeView.setOnClickListener(new HelperPositiveButtonListener(helper, onLogin, dialog).setUnShivering());
                        } catch (Exception e) {
                            typeView.setVisibility(View.INVISIBLE);
                        }
                        // Wired outside the try, so the close button works even when filling the
                        // channel button failed.
                        dialog.findViewById(SkinManager.getInstance().getId(R.id.noah_game__close_button))
                                .setOnClickListener(new HelperNegativeButtonListener(helper, onClose, dialog)
                                        .setUnShivering());
                    } else {
                        // onClose does nothing, so nothing visible happens here.
                        onClose.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    }
                } else {
                    // Other scenes log in at once with the stored uid, if any, as the account name.
                    startLoginFlow(scene, userInfo == null ? null : userInfo.uid, type, callback);
                }
                // Returning here means only the first usable bound type is ever acted on.
                return true;
            }
        }
        // Also reached when every bound type was UNKNOWN or GUEST, in which case nothing has taken
        // over the error.
        return false;
    }

}
