/*
 * Builds the switch-account scene from two sources: login channel buttons taken from runtime
 * config, and saved quick-login accounts read from the session store minus the current account.
 * onCreateView wires both lists and then calls updateViews; after that the viewState field steers
 * the quick-login section. IDLE keeps at most maxVisibleItems rows visible and parks the rest in
 * overflowItems, PENDING appends the overflow after the "more" button, and BOUND is edit mode with
 * every row visible and the channel grid hidden. The package's listener classes write the
 * selected* fields and call expandQuickLogin, collapseQuickLogin and deleteQuickLoginInfo.
 */
package com.elravo.game.ui.usercenter;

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
import com.elravo.game.R;
import com.elravo.game.api.DeviceMigrateCodeRequest;
import com.elravo.game.api.GameConfig.LoginChannel;
import com.elravo.game.api.GameConfig.LoginTextConfig;
import com.elravo.game.api.GameConfig.QuickLoginConfig;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.thirdapi.ThirdPartyUtils;
import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.login.AccountListAdapter;
import com.elravo.game.ui.login.ChannelAdapter2;
import com.elravo.game.ui.login.DividerDecoration;
import com.elravo.game.ui.login.GridSpacingDecoration;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 切换账号页
 */
public class SwitchAccountPage extends SceneBase {
    /**
     * Flow passed to the manager for channel taps; ChannelClickListener reads it.
     */
    static final FlowScene switchFlow = FlowScene.SWITCH_ACCOUNT;

    private TextView channelsTips, channelsTipsAlt;
    private RecyclerView loginChannelList;
    private View quickLoginEdit, quickLoginTitle, switchMore, switchMoreEmpty, serverTitle;
    private TextView quickLoginTips, quickLoginEditIcon, quickLoginEditText;
    private RecyclerView quickLoginList;
    private AccountListAdapter quickLoginAdapter;
    /**
     * quickLoginItems backs the adapter; overflowItems holds rows hidden while IDLE, so together
     * they hold every loaded account.
     */
    private ArrayList<AccountListAdapter.AccountItem> quickLoginItems, overflowItems;
    /**
     * maxVisibleItems is 2 in landscape and 3 in portrait, set by loadQuickLoginItems;
     * visibleCount is how many rows the collapsed list shows.
     */
    private int maxVisibleItems, visibleCount;
    private LoginInfo currentAccount;
    /**
     * showLoginChannels is true when the store has no active accounts, quick login is disabled, or
     * no row was loaded; updateViews then shows only the channel grid.
     */
    private boolean isLandscape, showLoginChannels;

    /**
     * Selection written by QuickLoginClickListener; deleteQuickLoginInfo deletes the record keyed
     * by selectedKey and then resets it to null.
     */
    String selectedKey = null;
    int selectedIndex = -1;
    int selectedType = LoginType.UNKNOWN.code;
    /**
     * 是否使用简化的快速登录布局
     */
    private boolean useSimpleLayout = false;
    /**
     * One of IDLE, PENDING or BOUND; expand and collapse copy it into the status of every row they
     * touch.
     */
    int viewState = AccountListAdapter.AccountState.IDLE; // 默认收起

    @Override
    public final View onCreateView(ViewGroup container) {
        // Loaded before the quick-login rows so the current account can be left out of them.
        currentAccount = StoreManager.getInstance().loadAccount();
        View view = SkinManager.getInstance()
                .getLayout(activity, R.layout.noah_game__uc_switch, container, false);

        // Title bar
        SceneInfo sceneInfo = manager.scenes.get("restore_account");
        final ImageView imageView = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_restore_account));
        // The restore-account icon appears only if a scene named restore_account is registered;
        // tapping it shows that scene with this page's config.extra.
        if (sceneInfo != null) {
            sceneInfo.extra = config.extra;
            imageView.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View v) {
                    manager.show(sceneInfo);
                }
            }.setUnShivering());
        } else {
            imageView.setVisibility(View.GONE);
        }
        View switchAccountContent = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__switch_account_content));
        switchAccountContent.setVisibility(View.VISIBLE);
        final TextView titleTv = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title_bar_title));
        titleTv.setText(config.text);

        // 构建渠道按钮单元
        channelsTips = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__select_login_channels_tips));
        channelsTipsAlt = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__select_login_channels_tips_01));
        loginChannelList = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__login_channel_list));
        // When the channel list view is missing, error 10003 is reported and the view is returned
        // before the quick-login section is built; an empty channel set reports the same code but
        // carries on.
        boolean page_error_01 = false;
        if (loginChannelList == null) {
            page_error_01 = true;
            manager.onError(new ApiError(10003, null));
        } else {
            ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> channels = buildLoginChannels();
            // isLandscape must be set before loadQuickLoginItems, which picks maxVisibleItems from
            // it.
            isLandscape = activity.getResources().getBoolean(R.bool.noah_game__orientation_landscape);
            if (channels.size() > 0) {
                // Landscape grids use 3 columns, portrait 2.
                int count = isLandscape ? 3 : 2;
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, count);
                loginChannelList.setLayoutManager(layoutManager);
                int horizontalSpace = activity.getResources().getDimensionPixelSize(
                        SkinManager.getInstance().getId(R.dimen.noah_game__spacing_10));
                int verticalSpace = activity.getResources().getDimensionPixelSize(
                        SkinManager.getInstance().getId(R.dimen.noah_game__spacing_5));
                loginChannelList.addItemDecoration(new GridSpacingDecoration(count, horizontalSpace, verticalSpace));
                ChannelAdapter2 adapter = new ChannelAdapter2(activity, R.layout.noah_game__uc_login_item,
                        channels, new ChannelClickListener(this));
                loginChannelList.setAdapter(adapter);
            } else {
                manager.onError(new ApiError(10003, null));
            }
        }
        if (page_error_01) return view;

        //构建快速登录单元
        final QuickLoginConfig quickLoginConfig = SdkContext.getRuntimeConfig().getButtonConfig();
        // Without showHost the simple row layout is used, the server title is hidden and rows
        // start checked.
        useSimpleLayout = !quickLoginConfig.showHost;
        quickLoginEdit = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__quick_login_edit));
        quickLoginTips = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__switch_quick_login_tips));
        quickLoginTitle = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__quick_login_title));
        serverTitle = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__server_title));
        switchMore = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__switch_more));
        switchMoreEmpty = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__switch_more_empty));
        quickLoginList = view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__quick_login_list));
        quickLoginEditIcon = quickLoginEdit.findViewById(SkinManager.getInstance().getId(R.id.noah_game__quick_login_edit_icon));
        quickLoginEditText = quickLoginEdit.findViewById(SkinManager.getInstance().getId(R.id.noah_game__quick_login_edit_text));
        quickLoginEditText.setText(activity.getString(R.string.noah_game__quick_login_editor));

        // Runs after useSimpleLayout and isLandscape are set, since both feed the rows;
        // quickLoginItems must exist before the title check and adapter below.
        loadQuickLoginItems();
        serverTitle.setVisibility(useSimpleLayout ? View.GONE : View.VISIBLE);
        // The title shows only when at least one row loaded and quick login is enabled.
        quickLoginTitle.setVisibility(quickLoginItems.size() > 0 && quickLoginConfig.enabled ? View.VISIBLE : View.GONE);
        quickLoginAdapter = new AccountListAdapter(activity, useSimpleLayout ?
                R.layout.noah_game__switch_quick_login_item_simple :
                R.layout.noah_game__switch_quick_login_item, false, quickLoginItems, new QuickLoginClickListener(this));
        quickLoginList.setAdapter(quickLoginAdapter);
        RecyclerView.LayoutManager manager = new GridLayoutManager(activity, 1);
        quickLoginList.setLayoutManager(manager);
        quickLoginList.addItemDecoration(new DividerDecoration(activity, R.drawable.noah_game__uc_line));
        // Landscape adds horizontal spacing to the single-column list.
        if (isLandscape) {
            int span = activity.getResources().getDimensionPixelSize(
                    SkinManager.getInstance().getId(R.dimen.noah_game__margin_75));
            quickLoginList.addItemDecoration(new GridSpacingDecoration(1, span, 0));
        }
        // viewState is still IDLE here, so the full collapsed layout is applied.
        updateViews();

        quickLoginEdit.setOnClickListener(new EditToggleClickListener(this).setUnShivering());

        return view;
    }

    @Override
    public final void onShow() {
        // Refreshes the current account and returns to the collapsed list; collapseQuickLogin does
        // nothing if already IDLE, and the rows themselves are not reloaded here.
        currentAccount = StoreManager.getInstance().loadAccount();
        collapseQuickLogin();
    }

    @Override
    public final void onPause() {
        // Saved accounts are left untouched here; deletion runs only from the confirm dialog.
    }

    /**
     * 进入编辑状态，展开全部账号
     */
    final synchronized void expandQuickLogin() {
        // Returns early when already in BOUND, so views and adapter are left as they are.
        if (viewState == AccountListAdapter.AccountState.BOUND) return;
        viewState = AccountListAdapter.AccountState.BOUND;
        // All hidden rows join the visible list so edit mode covers every saved account.
        if (!overflowItems.isEmpty()) {
            quickLoginItems.addAll(overflowItems);
            overflowItems.clear();
        }
        for (AccountListAdapter.AccountItem item : quickLoginItems) {
            item.status = viewState;
        }
        quickLoginEdit.setVisibility(View.VISIBLE);
        // Edit mode hides the channel grid, its tips, the more button and the edit icon, and
        // relabels the edit text as complete.
        if (viewState == AccountListAdapter.AccountState.BOUND) {
            switchMore.setVisibility(View.GONE);
            loginChannelList.setVisibility(View.GONE);
            channelsTips.setVisibility(View.GONE);
            quickLoginEditIcon.setVisibility(View.GONE);
            quickLoginEditText.setVisibility(View.VISIBLE);
            quickLoginEditText.setText(activity.getString(R.string.noah_game__quick_login_complete));
        }
        if (quickLoginAdapter != null) quickLoginAdapter.notifyDataSetChanged();
    }

    /**
     * 退出编辑状态，收起多余的账号
     */
    final synchronized void collapseQuickLogin() {
        // From BOUND or PENDING, rows are reset to IDLE and the list is trimmed back to
        // maxVisibleItems.
        if (viewState == AccountListAdapter.AccountState.IDLE) return;
        viewState = AccountListAdapter.AccountState.IDLE;
        for (AccountListAdapter.AccountItem item : quickLoginItems) {
            item.status = viewState;
        }
        // Example in portrait (max 3) with 5 rows: visibleCount becomes 3, rows 3 and 4 move to
        // overflowItems and are removed from the visible list; the sublist is copied into
        // overflowItems before removeAll changes its backing list.
        int total = quickLoginItems.size();
        if (total > maxVisibleItems) {
            visibleCount = maxVisibleItems;
            overflowItems.clear();
            overflowItems.addAll(quickLoginItems.subList(maxVisibleItems, total));
            quickLoginItems.removeAll(overflowItems);
        } else {
            visibleCount = total;
            overflowItems.clear();
        }
        updateViews();
        if (quickLoginAdapter != null) quickLoginAdapter.notifyDataSetChanged();
    }

    /**
     * 点击"显示更多"按钮时展开剩余账号
     */
    private synchronized void showOverflowItems() {
        // PENDING means the overflow was already appended; hideMoreButton acts only once viewState
        // is PENDING, so the state is set first.
        if (viewState == AccountListAdapter.AccountState.PENDING) return;
        viewState = AccountListAdapter.AccountState.PENDING;
        quickLoginItems.addAll(overflowItems);
        overflowItems.clear();
        hideMoreButton();
        if (quickLoginAdapter != null) quickLoginAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds both lists from the session store, reusing the existing list objects rather than
     * replacing them.
     */
    private synchronized void loadQuickLoginItems() {
        if (quickLoginItems == null)
            quickLoginItems = new ArrayList<>();
        else
            quickLoginItems.clear();
        if (overflowItems == null)
            overflowItems = new ArrayList<>();
        else
            overflowItems.clear();
        this.visibleCount = 0;
        maxVisibleItems = isLandscape ? 2 : 3;

        // Each key from the store is looked up; null, invalid or disabled records are skipped.
        for (String key : StoreManager.getInstance().newSessionStore().getAllKeys()) {
            LoginCache info = StoreManager.getInstance().newSessionStore().getCachedRecord(key);
            if (info == null || info.invalid || !info.enabled)
                continue;
            // 跳过当前账号
            if (currentAccount != null && currentAccount.hasRequiredFields() && info.sdkUid.equals(currentAccount.uid))
                continue;
            AccountListAdapter.AccountItem item = new AccountListAdapter.AccountItem();
            item.removable = currentAccount != null && !currentAccount.hasLoggedOut && currentAccount.uid.equals(info.sdkUid);
            // Rows start checked only in the simple layout; status copies the current viewState.
            item.checked = useSimpleLayout;
            item.channelType = LoginType.fromCode(info.loginType);
            item.info = info;
            item.status = viewState;

            // While IDLE the first maxVisibleItems rows are visible and the rest overflow; in
            // other states every row is visible. Example: landscape (max 2) with 4 records gives 2
            // visible and 2 overflow rows, visibleCount 2.
            if (visibleCount < maxVisibleItems || viewState != AccountListAdapter.AccountState.IDLE) {
                quickLoginItems.add(item);
                visibleCount = Math.min(quickLoginItems.size(), maxVisibleItems);
            } else {
                overflowItems.add(item);
            }
        }
        // Channels-only layout when the store reports no active accounts, quick login is disabled
        // in config, or no row survived filtering.
        showLoginChannels = StoreManager.getInstance().newSessionStore().noActiveAccounts()
                || !SdkContext.getRuntimeConfig().getButtonConfig().enabled
                || quickLoginItems.isEmpty();
    }

    /**
     * The more button is hidden only in PENDING, after showOverflowItems merged the overflow.
     */
    private void hideMoreButton() {
        if (viewState != AccountListAdapter.AccountState.PENDING) return;
        switchMore.setVisibility(View.GONE);
    }

    /**
     * Lays out the collapsed page; in PENDING or BOUND it only shows the edit button and makes the
     * empty placeholder invisible, leaving the rest to the state change that led there.
     */
    private void updateViews() {
        quickLoginEdit.setVisibility(View.VISIBLE);
        switchMoreEmpty.setVisibility(View.INVISIBLE);
        if (viewState != AccountListAdapter.AccountState.IDLE) return;
        LoginTextConfig config = SdkContext.getRuntimeConfig().getBaseConfig();
        // Channels-only: the quick-login section is hidden and channelsTipsAlt shows
        // switchAccountDescription if configured.
        if (showLoginChannels) {
            hideAllViews();
            if (config != null && !TextUtils.isEmpty(config.switchAccountDescription)) {
                channelsTipsAlt.setText(config.switchAccountDescription);
                channelsTipsAlt.setVisibility(View.VISIBLE);
            } else {
                channelsTipsAlt.setVisibility(View.GONE);
            }
            channelsTips.setVisibility(View.GONE);
        } else {
            quickLoginList.setVisibility(View.VISIBLE);
            // A fresh click listener is set on each pass while overflow rows exist.
            if (overflowItems != null && !overflowItems.isEmpty()) {
                switchMore.setVisibility(View.VISIBLE);
                switchMore.setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View v) {
                        showOverflowItems();
                    }
                }.setUnShivering());
            } else {
                switchMore.setVisibility(View.GONE);
            }

            // If switchOtherAccounts is set, channelsTips shows it and channelsTipsAlt is hidden;
            // otherwise channelsTips itself is hidden and channelsTipsAlt is left as it was.
            TextView tips = channelsTips;
            if (config != null && !TextUtils.isEmpty(config.switchOtherAccounts)) {
                channelsTips.setText(config.switchOtherAccounts);
                channelsTips.setVisibility(View.VISIBLE);
                tips = channelsTipsAlt;
            }
            tips.setVisibility(View.GONE);

            if (config != null && !TextUtils.isEmpty(config.switchRecentAccounts)) {
                quickLoginTips.setText(config.switchRecentAccounts);
                quickLoginTips.setVisibility(View.VISIBLE);
            } else {
                quickLoginTips.setVisibility(View.GONE);
            }

            quickLoginEditText.setText(activity.getString(R.string.noah_game__quick_login_editor));
            quickLoginEditIcon.setVisibility(View.VISIBLE);
            quickLoginEditText.setVisibility(View.VISIBLE);
        }
        // The channel grid is shown in both IDLE layouts; expandQuickLogin is what hides it.
        loginChannelList.setVisibility(View.VISIBLE);
    }

    private void hideAllViews() {
        quickLoginEdit.setVisibility(View.GONE);
        quickLoginTips.setVisibility(View.GONE);
        switchMore.setVisibility(View.GONE);
        switchMoreEmpty.setVisibility(View.GONE);
        serverTitle.setVisibility(View.GONE);
        quickLoginTitle.setVisibility(View.GONE);
        quickLoginList.removeAllViews();
        quickLoginList.setVisibility(View.GONE);
    }

    /**
     * Turns the configured login methods into button entries, in config order.
     */
    private ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> buildLoginChannels() {
        ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> results = new ArrayList<>();
        for (LoginChannel item : SdkContext.getRuntimeConfig().getMethods()) {
            LoginType channelType = item.type;
            // Disabled and UNKNOWN methods are dropped; QQ, WeChat and VK need their app
            // installed, and guest is dropped when the SDK hides it.
            if (!item.enabled || LoginType.UNKNOWN == channelType) continue;
            if (LoginType.QQ == channelType && !ThirdPartyUtils.isQqInstalled(activity)) continue;
            if (LoginType.WECHAT == channelType && !ThirdPartyUtils.isWeChatInstalled(activity)) continue;
            if (LoginType.VK == channelType && !ThirdPartyUtils.isVkInstalled(activity)) continue;
            if (LoginType.GUEST == channelType && SdkContext.getInstance().isHiddenGuest()) continue;

            ChannelEntry.ButtonLabel buttonLabel;
            // INHERIT gets a migrate code built from the stored user info and its method
            // description as an extra label; no code means no button.
            if (channelType == LoginType.INHERIT) {
                String code = DeviceMigrateCodeRequest.generateCodeFrom(
                        StoreManager.getInstance().loadUserInfo(),
                        SdkContext.getRuntimeConfig().getMethodDesc(LoginType.INHERIT));
                if (TextUtils.isEmpty(code)) continue;
                buttonLabel = new ChannelEntry.ButtonLabel(
                        ChannelEntry.createButtonContentWithColor(activity, channelType, 3), code
                );
            } else {
                buttonLabel = new ChannelEntry.ButtonLabel(
                        ChannelEntry.createButtonContentWithColor(activity, channelType, 3)
                );
            }
            results.add(new ChannelEntry<ChannelEntry.ButtonLabel>(channelType, buttonLabel));
        }
        return results;
    }

    /**
     * Deletes the selected record from the session store and refreshes the list; selectedKey must
     * be set by QuickLoginClickListener first.
     */
    final void deleteQuickLoginInfo() {
        AlerterLog.debug("deleteQuickLoginInfo, key:" + selectedKey);
        StoreManager.getInstance().newSessionStore().delete(selectedKey);
        // Rows with the deleted uid are dropped and the first overflow row is moved up before the
        // store reload below.
        for (Iterator<AccountListAdapter.AccountItem> iterator = quickLoginItems.iterator(); iterator.hasNext(); ) {
            AccountListAdapter.AccountItem accountItem = iterator.next();
            if (accountItem.info != null && accountItem.info.uid.equals(selectedKey)) {
                iterator.remove();
            }
        }
        if (overflowItems != null && !overflowItems.isEmpty()) {
            quickLoginItems.add(overflowItems.remove(0));
        }

        // 重新加载一次
        loadQuickLoginItems();

        // loadQuickLoginItems rebuilt both lists from the store using the current viewState, so
        // outside IDLE every remaining account is visible; with nothing left to offer, the state
        // drops to IDLE so updateViews draws the channels-only layout.
        showLoginChannels = StoreManager.getInstance().newSessionStore().noActiveAccounts()
                || !SdkContext.getRuntimeConfig().getButtonConfig().enabled || quickLoginItems.isEmpty();
        if (showLoginChannels) viewState = AccountListAdapter.AccountState.IDLE;
        // In PENDING only the more button is hidden; in BOUND updateViews returns after showing
        // the edit button, keeping edit mode.
        if (viewState == AccountListAdapter.AccountState.PENDING) {
            hideMoreButton();
        } else {
            updateViews();
        }
        if (quickLoginAdapter != null) quickLoginAdapter.notifyDataSetChanged();
        // Cleared once the deletion is done; the next row tap sets it again.
        selectedKey = null;
    }
}
