/*
 * Shows a user-center scene: a header describing the stored account and a grid of entries that
 * open other scenes, web pages or a logout confirmation. onCreateView loads the account, builds
 * the entries from the scene's configured children, then calls bindViews, which caches header
 * views and either fetches account bindings through fetchUserInfo or draws the header with
 * refreshView. A successful fetch stores the response, reloads the account and binds again without
 * fetching. userInfo, userId and userName are shared by all callbacks and reloaded by
 * loadUserState; onShow redraws from stored data, while onPause and regaining focus after account
 * management fetch again.
 */
package com.elravo.game.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.api.AccountBindings;
import com.elravo.game.api.ResultCallback;
import com.elravo.game.api.UserInfoRequest;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.flows.bean.PolicyInfo;
import com.elravo.game.store.StoreManager;
import com.elravo.game.thirdapi.LoginPlatformFactory;
import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.widgets.Alerter.Builder;

import java.util.ArrayList;

public class UserCenterPanel extends SceneBase {
    /**
     * fetchUserInfo returns without sending a request while this is true; both request callbacks
     * reset it to false.
     */
    boolean loadingFlag;
    private TextView nicknameText;
    private TextView emptyStub;
    private TextView noahAccountWarning;
    private TextView guestWarning;
    private View currentUserView;
    /**
     * Holds the stored account's token, not a name, and stays null unless the account has all
     * required fields; a remote fetch is only started when both this and userId are non-empty.
     */
    private String userName;
    /**
     * uid of the stored account, or null when none is stored; an empty value keeps the header
     * hidden.
     */
    String userId;
    /**
     * Account last read from StoreManager by loadUserState; refreshView assumes it is non-null.
     */
    LoginInfo userInfo;
    private TextView idText;
    /**
     * The adapter keeps this same list instance, so the order entries are added in is the grid
     * order.
     */
    private ArrayList<SceneInfo> entries;
    private ImageView loginTypeIcon;
    private View nicknameProgress;
    private RecyclerView entryList;
    private View rootView;
    private EntryAdapter entryAdapter;
    /**
     * Set when an account_manage web entry is clicked and cleared by any other web entry; the next
     * focus gain consumes it with one fetch.
     */
    boolean pendingRefresh;

    /**
     * Requests account bindings for the current uid and token in the manager's scene type; only
     * logout or login-conflict errors leave this screen's handling, every other outcome ends in a
     * header redraw or a rebind.
     */
    private synchronized void fetchUserInfo(final View theRoot) {
        if (loadingFlag) {
            return;
        } else {
            (new UserInfoRequest(userId, userName, manager.getSceneType())).fetchAsync(new ResultCallback() {

                // The flag is cleared before the finishing check, so a late reply on a closing
                // activity still lets a later fetch run.
                @Override
                public final void onError(int i, ApiError apierror) {
                    loadingFlag = false;
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    boolean needsHandling;
                    // Logout and login-conflict errors go to the manager; any other error just
                    // redraws the header from the account already loaded.
                    if (!apierror.isLogout() && !apierror.isLoginConflict()) {
                        needsHandling = false;
                    } else {
                        needsHandling = true;
                    }
                    if (needsHandling) {
                        manager.onError(apierror);
                        return;
                    } else {
                        refreshView();
                        return;
                    }
                }

                @Override
                public final void onSuccess(Object result) {
                    loadingFlag = false;
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    result = (AccountBindings) result;
                    // A null result is handled like a non-fatal error: redraw from the account
                    // already loaded.
                    if (result == null) {
                        refreshView();
                        return;
                    } else {
                        // Stores the bindings under the uid the request used, then reloads the
                        // account so userInfo, userId and userName reflect what StoreManager now
                        // returns.
                        SdkContext.getRuntimeConfig().putResponse(userId, ((AccountBindings) (result)));
                        loadUserState();
                        // Passes false so bindViews draws instead of fetching; passing true would
                        // start another request from every successful one.
                        bindViews(theRoot, false);
                        return;
                    }
                }
            });
            return;
        }
    }

    /**
     * Looks up header views once and caches them in fields, then hides the header, starts a fetch,
     * or draws it, depending on the stored account and fetchRemote.
     */
    private void bindViews(final View theRoot, boolean fetchRemote) {
        final View userLayout = theRoot.findViewById(SkinManager.getInstance().getId(R.id.noah_game__user_layout));
        if (userLayout != null) {
            // Reveals the SDK version after several taps on the user area
            userLayout.setOnClickListener(new View.OnClickListener() {

                private TextView versionText;
                // Counts taps for this listener only; each bindViews call installs a new listener
                // whose count starts at zero.
                private int clickCount;

                @Override
                public final void onClick(View view) {
                    if (versionText == null) {
                        versionText = (TextView)theRoot.findViewById(SkinManager.getInstance().getId(R.id.noah_game__version));
                    }
                    // Taps one to four only raise the count to 4; from the fifth tap on, the
                    // version line is made visible and refilled with the log and debug flags.
                    if (clickCount >= 4) {
                        versionText.setVisibility(0);
                        versionText.setText(String.format("%s(%s_%s)", "a1.4.0",
                                SdkContext.toFlag(SdkContext.getInstance().logEnabled),
                                SdkContext.toFlag(SdkContext.getInstance().debugEnabled)));
                        return;
                    } else {
                        clickCount = clickCount + 1;
                        return;
                    }
                }
            });
        }
        // currentUserView must be resolved before idText, nicknameProgress, nicknameText and
        // loginTypeIcon, which are searched inside it.
        if (currentUserView == null) {
            currentUserView = theRoot.findViewById(SkinManager.getInstance().getId(R.id.noah_game__current_user));
        }
        if (guestWarning == null) {
            guestWarning = (TextView)theRoot.findViewById(SkinManager.getInstance().getId(R.id.noah_game__guest_warnning));
            guestWarning.setText(SkinManager.getInstance().getId(R.string.noah_game__login_guest_warnning));
        }
        if (noahAccountWarning == null) {
            noahAccountWarning = (TextView)theRoot.findViewById(SkinManager.getInstance().getId(R.id.noah_game__noah_account_warnning));
            noahAccountWarning.setText(SkinManager.getInstance().getId(R.string.noah_game__noah_account_bind_msg));
        }
        if (emptyStub == null) {
            emptyStub = (TextView)theRoot.findViewById(SkinManager.getInstance().getId(R.id.noah_game__empty_stub));
        }
        if (idText == null) {
            idText = (TextView)currentUserView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__id));
        }
        if (nicknameProgress == null) {
            nicknameProgress = currentUserView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__nickname_progress_bar));
        }
        if (nicknameText == null) {
            nicknameText = (TextView)currentUserView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__nickname));
        }
        if (loginTypeIcon == null) {
            loginTypeIcon = (ImageView)currentUserView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__login_type));
        }
        // With no account, an empty uid or a logged-out account the header is made INVISIBLE,
        // keeping its space, and the text views are not filled.
        if (userInfo == null || TextUtils.isEmpty(userId) || userInfo.hasLoggedOut) {
            currentUserView.setVisibility(4);
            return;
        }
        // Before the fetch only the id line is filled from userId, so the header shows the uid
        // while the request runs; without a token, or when fetchRemote is false, the stored
        // account is drawn at once.
        if (fetchRemote && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
            idText.setText(activity.getString(R.string.noah_game__display_id, new Object[] {
                userId
            }));
            fetchUserInfo(theRoot);
            return;
        } else {
            refreshView();
            return;
        }
    }

    /**
     * Fills the header from userInfo; requires userInfo non-null and the views cached by
     * bindViews. In every branch exactly one of guest warning, NOAH bind warning and empty stub
     * ends up visible.
     */
    private void refreshView() {
        boolean hasFields = userInfo.hasRequiredFields();
        idText.setText(activity.getString(R.string.noah_game__display_id, new Object[] {
            userInfo.uid
        }));
        // Non-guest logins: a NOAH account without a security email gets the bind warning when it
        // has required fields; e.g. NOAH with empty securityEmail and complete fields shows the
        // warning and hides the stub.
        if (userInfo.loginType != LoginType.GUEST && userInfo.loginType != LoginType.UNKNOWN) {
            if (userInfo.loginType == LoginType.NOAH && TextUtils.isEmpty(userInfo.securityEmail)) {
                guestWarning.setVisibility(8);
                noahAccountWarning.setVisibility(hasFields ? 0 : 8);
                TextView textview = emptyStub;
                int visibility;
                if (hasFields) {
                    visibility = 8;
                } else {
                    visibility = 0;
                }
                textview.setVisibility(visibility);
            } else {
                // Other logged-in types, and NOAH accounts that have a security email, show only
                // the empty stub.
                guestWarning.setVisibility(8);
                noahAccountWarning.setVisibility(8);
                emptyStub.setVisibility(0);
            }
        } else {
            // Guest and UNKNOWN logins show the guest warning when fields are complete, otherwise
            // the empty stub.
            noahAccountWarning.setVisibility(8);
            guestWarning.setVisibility(hasFields ? 0 : 8);
            TextView textview1 = emptyStub;
            int visibility;
            if (hasFields) {
                visibility = 8;
            } else {
                visibility = 0;
            }
            textview1.setVisibility(visibility);
        }
        nicknameText.setVisibility(0);
        nicknameProgress.setVisibility(8);
        loginTypeIcon.setVisibility(0);
        String nickname;
        ChannelEntry.ButtonContent buttoncontent;
        // UNKNOWN borrows the guest button content for the icon and the fallback label.
        if (userInfo.loginType == LoginType.UNKNOWN) {
            buttoncontent = ChannelEntry.createButtonContent(activity, LoginType.GUEST, 3);
        } else {
            buttoncontent = ChannelEntry.createButtonContent(activity, userInfo.loginType, 3);
        }
        nickname = userInfo.nickname;
        // An empty nickname falls back to the login type's button label.
        if (TextUtils.isEmpty(nickname)) {
            nickname = buttoncontent.label;
        }
        loginTypeIcon.setImageDrawable(buttoncontent.icon);
        nicknameText.setText(nickname);
        // The nickname is disabled, not hidden, when the account lacks required fields.
        nicknameText.setEnabled(hasFields);
    }

    /**
     * Rebuilds userInfo, userId and userName from StoreManager's stored account; both ids become
     * null when nothing is stored.
     */
    private void loadUserState() {
        userInfo = StoreManager.getInstance().loadAccount();
        String value;
        if (userInfo != null) {
            value = userInfo.uid;
        } else {
            value = null;
        }
        userId = value;
        // Example: a stored account with a uid but missing required fields gives userId = uid and
        // userName = null, so bindViews draws without fetching.
        if (userInfo != null && userInfo.hasRequiredFields()) {
            value = userInfo.token;
        } else {
            value = null;
        }
        userName = value;
    }

    public UserCenterPanel() {
        loadingFlag = false;
        pendingRefresh = false;
    }

    /**
     * Builds the entry grid once per view creation; loadUserState runs first because hasFields and
     * the bind red point read userInfo and userId.
     */
    @Override
    public final View onCreateView(ViewGroup viewgroup) {
        loadUserState();
        rootView = SkinManager.getInstance().getLayout(activity, R.layout.noah_game__uc_home, viewgroup, false);
        // Hides the loading indicator and shows the entry list straight away.
        rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__loading)).setVisibility(8);
        entryList = (RecyclerView)rootView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__user_center_entry_list));
        entryList.setVisibility(0);
        entries = new ArrayList<>();
        boolean hasFields;
        // True only for an account with all required fields; passed to setForceShow on every
        // registered entry before the listing checks run.
        if (userInfo != null && userInfo.hasRequiredFields()) {
            hasFields = true;
        } else {
            hasFields = false;
        }
        // Entry order follows info.children; keys without a registered scene are skipped.
        for (String key : info.children) {
            // Children keys are looked up in the manager's registered scenes.
            final SceneInfo sceneinfo = (SceneInfo)manager.scenes.get(key);
            if (sceneinfo == null) {
                continue;
            }
            sceneinfo.setForceShow(hasFields);
            // Built-in entries are always listed, others only when they point to a web page
            boolean listed;
            if ("bind".equals(key) || "logout".equals(key) || "restore_account".equals(key) || "security_email".equals(key) || "security_email_setting".equals(key)) {
                listed = true;
            } else {
                listed = false;
            }
            if (!listed) {
                // Example: a custom key whose url is empty is skipped, while one whose url
                // contains an http or https scheme is kept.
                String url = sceneinfo.info.url;
                if (!TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"))) {
                    listed = true;
                } else {
                    listed = false;
                }
                if (!listed) {
                    continue;
                }
            }
            // Invisible scenes are skipped, after setForceShow has already been applied to them.
            if (!sceneinfo.visible) {
                continue;
            }
            // Both group and type take this panel's config title.
            sceneinfo.setGroup(config.title);
            sceneinfo.type = config.title;
            sceneinfo.dataHolder = new SceneInfo.SceneMarker() {
            };
            CustomClickListener onclicklistener;
            // Click behaviour is chosen by title; a title not named in these branches gets the
            // web-page action.
            if (sceneinfo.title.equals("bind")) {
                PolicyInfo policyinfo = StoreManager.getInstance().loadConfig();
                // The red point is computed only for guest or UNKNOWN accounts with a uid; for
                // other accounts enabled keeps its previous value.
                if (userInfo != null && userInfo.loginType != null && !TextUtils.isEmpty(userId) && (userInfo.loginType == LoginType.GUEST || userInfo.loginType == LoginType.UNKNOWN)) {
                    String uid = userId;
                    boolean showRedPoint;
                    // PolicyInfo.title holds the uid that last opened the bind entry and isShown
                    // whether it did. Example: stored title "123" with isShown true and userId
                    // "123" gives no red point; userId "456" gives one, provided forceShow is
                    // true.
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(policyinfo.title) || !policyinfo.title.equals(uid)) {
                        showRedPoint = true;
                    } else {
                        showRedPoint = policyinfo.isShown ^ true;
                    }
                    if (showRedPoint && sceneinfo.forceShow) {
                        showRedPoint = true;
                    } else {
                        showRedPoint = false;
                    }
                    sceneinfo.enabled = showRedPoint;
                }
                onclicklistener = (new CustomClickListener() {

                    @Override
                    protected final void onCustomClick(View view) {
                        // Only a show that manager.show accepts marks the bind entry as seen; a
                        // refused show leaves the red point as it was.
                        if (manager.show(sceneinfo)) {
                            LoginInfo logininfo = userInfo;
                            if (logininfo != null && logininfo.loginType != null && !TextUtils.isEmpty(userId) && (userInfo.loginType == LoginType.GUEST || userInfo.loginType == LoginType.UNKNOWN)) {
                                // Remember that this guest has seen the bind entry so the red point stays hidden
                                sceneinfo.enabled = false;
                                PolicyInfo policyinfo = StoreManager.getInstance().loadConfig();
                                String uid = userId;
                                if (!TextUtils.isEmpty(uid)) {
                                    policyinfo.title = uid;
                                    policyinfo.isShown = true;
                                }
                                StoreManager.getInstance().saveConfig(policyinfo);
                                // The clicked row's red point is hidden directly instead of
                                // rebinding the adapter; since enabled was just cleared, it is
                                // always set to GONE.
                                view = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__red_point));
                                if (view != null) {
                                    int i;
                                    if (sceneinfo.enabled) {
                                        i = 0;
                                    } else {
                                        i = 8;
                                    }
                                    view.setVisibility(i);
                                    return;
                                }
                            }
                        }
                    }
                }).setUnShivering();
            } else
            if (sceneinfo.title.equals("restore_account")) {
                // These three entries each get a distinct code on their scene info before
                // manager.show opens them.
                sceneinfo.code = 321;
                onclicklistener = (new CustomClickListener() {

                    @Override
                    protected final void onCustomClick(View view) {
                        manager.show(sceneinfo);
                    }
                }).setUnShivering();
            } else
            if (sceneinfo.title.equals("security_email")) {
                sceneinfo.code = 300;
                onclicklistener = (new CustomClickListener() {

                    @Override
                    protected final void onCustomClick(View view) {
                        manager.show(sceneinfo);
                    }
                }).setUnShivering();
            } else
            if (sceneinfo.title.equals("security_email_setting")) {
                sceneinfo.code = 301;
                onclicklistener = (new CustomClickListener() {

                    @Override
                    protected final void onCustomClick(View view) {
                        manager.show(sceneinfo);
                    }
                }).setUnShivering();
            } else
            if (sceneinfo.title.equals("logout")) {
                // Logout is confirmed in a two-button dialog; the cancel button does nothing
                // further.
                onclicklistener = (new CustomClickListener() {

                    @Override
                    protected final void onCustomClick(View view) {
                        String message = activity.getString(R.string.noah_game__alert_logout);
                        String confirm = activity.getString(R.string.noah_game__confirm_sure);
                        String cancel = activity.getString(R.string.noah_game__confirm_cancel);
                        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialoginterface, int i) {
                                // Marks the runtime as not ready before signing out, then signs
                                // out of each platform from the last account whose non-zero
                                // flagBit is fully set in loginAccountCount.
                                SdkContext.getRuntimeConfig().ready.set(false);
                                LoginInfo logininfo = StoreManager.getInstance().loadLastAccount();
                                if (logininfo.availableTypes != null) {
                                    for (LoginType logintype : logininfo.availableTypes) {
                                        // Example: loginAccountCount 0b0110 signs out a type with
                                        // flagBit 0b0100 but not one with 0b1000; a flagBit of 0
                                        // is never signed out.
                                        if ((logintype.flagBit == 0 || (logininfo.loginAccountCount & logintype.flagBit) != logintype.flagBit) ? false : true) {
                                            LoginPlatformFactory.create(logintype, FlowScene.LOGIN, null).signOut((Activity)activity, (Runnable)null);
                                        }
                                    }
                                }
                                // After the sign-outs are requested, the manager is handed an
                                // ApiError with code 10005 through the same onError path used for
                                // remote logout errors.
                                manager.onError(new ApiError(10005, null));
                            }
                        };
                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialoginterface, int i) {
                            }
                        };
                        Builder.nonCancelableDialogWithTwoButtons(activity, message, confirm, confirmListener, cancel, cancelListener).build();
                    }
                }).setUnShivering();
            } else
            {
                // Remaining entries are web pages: clicking sends a DYNAMIC_WEB success result
                // carrying the scene info to the manager.
                onclicklistener = (new CustomClickListener() {

                    @Override
                    protected final void onCustomClick(View view) {
                        boolean accountManage;
                        if ("account_manage".equals(sceneinfo.title)) {
                            accountManage = true;
                        } else {
                            accountManage = false;
                        }
                        // Only account_manage arms a refetch on the next focus gain; any other web
                        // entry clears a pending one.
                        pendingRefresh = accountManage;
                        manager.onEvent(new SceneResult.SuccessResult(FlowScene.DYNAMIC_WEB, sceneinfo));
                    }
                }).setUnShivering();
            }
            sceneinfo.clickListener = onclicklistener;
            entries.add(sceneinfo);
        }
        entryAdapter = new EntryAdapter(activity, entries);
        entryList.setAdapter(entryAdapter);
        boolean landscape;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE: three columns in landscape, two
        // otherwise.
        if (activity.getResources().getConfiguration().orientation == 2) {
            landscape = true;
        } else {
            landscape = false;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(activity, landscape ? 3 : 2);
        entryList.setLayoutManager(layoutManager);
        int padding = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().getId(R.dimen.noah_game__padding_6));
        entryList.offsetChildrenHorizontal(padding);
        entryList.offsetChildrenVertical(padding);
        // true lets the header fetch remote bindings when the account has both uid and token.
        bindViews(rootView, true);
        return rootView;
    }

    /**
     * Redraws the header from freshly loaded stored data without a request; relies on
     * currentUserView and the other header views set by bindViews in onCreateView.
     */
    @Override
    public final void onShow() {
        loadUserState();
        if (userInfo == null || TextUtils.isEmpty(userId) || userInfo.hasLoggedOut) {
            currentUserView.setVisibility(4);
            return;
        } else {
            refreshView();
            return;
        }
    }

    @Override
    public final void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        // Refetches once after returning from the account_manage page; the flag is cleared right
        // after the request is sent, so later focus changes do not fetch until it is set again.
        if (focused && pendingRefresh) {
            fetchUserInfo(rootView);
            pendingRefresh = false;
        }
    }

    /**
     * Every pause starts a bindings fetch using the root view from onCreateView.
     */
    @Override
    public final void onPause() {
        fetchUserInfo(rootView);
    }

    /**
     * Binds the shared entry list into grid rows; each row's look and click come from its
     * SceneInfo.
     */
    static final class EntryAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final ArrayList<SceneInfo> items;

        EntryAdapter(Context context, ArrayList<SceneInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * The item id is just the position, so ids follow list order.
         */
        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EntryHolder entryHolder = (EntryHolder) holder;
            // Reads the holder's adapter position rather than the position argument.
            int adapterPosition = entryHolder.getAdapterPosition();
            final SceneInfo sceneinfo = items.get(adapterPosition);
            entryHolder.title.setText(sceneinfo.text);
            int iconSize = context.getResources()
                    .getDimensionPixelOffset(SkinManager.getInstance().getId(R.dimen.noah_game__icon_22));
            // The icon is drawn square, both sides sized by the icon_22 dimension.
            sceneinfo.style.apply(entryHolder.icon, iconSize, iconSize);
            GameUtils.applyBackground(entryHolder.root.getBackground(), entryHolder.root,
                    SkinManager.getInstance().getColor(R.color.noah_game__uc_entry_ripple));
            // enabled drives only the red point; forceShow decides whether title, icon and row are
            // enabled.
            entryHolder.redPoint.setVisibility(sceneinfo.enabled ? 0 : 8);
            entryHolder.title.setEnabled(sceneinfo.forceShow);
            entryHolder.icon.setEnabled(sceneinfo.forceShow);
            entryHolder.root.setEnabled(sceneinfo.forceShow);
            // The click reads sceneinfo.clickListener when tapped, so a listener replaced after
            // binding is still the one called; a null listener makes the tap do nothing.
            entryHolder.root.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    if (sceneinfo.clickListener != null) {
                        sceneinfo.clickListener.onClick(view);
                    }
                }
            });
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {
            View view = SkinManager.getInstance().getLayout(context, R.layout.noah_game__uc_home_item, viewgroup, false);
            return new EntryHolder(view);
        }
    }

    /**
     * Caches the row's icon, title and red-point views, looked up through skin ids once per
     * holder.
     */
    static final class EntryHolder extends RecyclerView.ViewHolder {
        final View root;
        final ImageView icon;
        final TextView title;
        final View redPoint;

        public EntryHolder(View view) {
            super(view);
            root = view;
            icon = (ImageView) view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon));
            title = (TextView) view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title));
            redPoint = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__red_point));
        }
    }
}
