/*
 * Builds a scene that lists saved login records in a one-column grid and lets the player sign in
 * with one, delete one, or go back. onCreateView loads the signed-in account and a session store,
 * then filters the store's records into the accounts list handed to the adapter. It also wires the
 * back button, the edit toggle and the adapter callbacks. Picking a record passes its uid and
 * login type to the scene manager; deleting goes through a confirm dialog to deleteAccount, which
 * leaves the page once no record remains.
 */
package com.elravo.game.ui.login2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.QuickLoginStore;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.SceneBase;
import com.elravo.game.ui.dialog.ConfirmDialog;
import com.elravo.game.ui.login.AccountListAdapter;
import com.elravo.game.ui.login.DividerDecoration;
import com.elravo.game.ui.login.GridSpacingDecoration;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;
import java.util.Iterator;

public class QuickLoginPage extends SceneBase {
    private static final String TAG = QuickLoginPage.class.getSimpleName();
    private static final FlowScene LOGIN_CHANNEL = FlowScene.QUICK_LOGIN;
    /**
     * accounts is passed to the adapter and later changed in place by the edit toggle and
     * deleteAccount, each of which then calls notifyDataSetChanged on the adapter.
     */
    AccountListAdapter adapter;
    ArrayList<AccountListAdapter.AccountItem> accounts;
    /**
     * editMode holds AccountState.IDLE or BOUND; the edit button switches between these two and
     * copies the value into every item's status.
     */
    int editMode = AccountListAdapter.AccountState.IDLE;
    /**
     * loginType records the login type of the last record picked for login or unbind, and starts
     * as UNKNOWN.
     */
    int loginType = LoginType.UNKNOWN.code;
    /**
     * simpleMode is true when the runtime button config hides the host; it hides the server title,
     * pre-checks every item and selects the simple item layout.
     */
    private boolean simpleMode = false;
    private QuickLoginStore accountStore;
    private LoginInfo currentAccount;

    @Override
    public final View onCreateView(ViewGroup container) {
        // The signed-in account is read before the loop below so that its record can be skipped.
        currentAccount = StoreManager.getInstance().loadAccount();
        accountStore = StoreManager.getInstance().newSessionStore();
        View root =
                SkinManager.getInstance().
                        getLayout(activity, R.layout.noah_game__channel_quick_login, container,
                                false);
        // Without an inflated layout there is nothing to show, so null is returned; without a
        // context the bare layout is returned with no listeners or list attached.
        if (root == null)
            return null;
        Context context = root.getContext();
        if (context == null)
            return root;

        simpleMode = !SdkContext.getRuntimeConfig().getButtonConfig().showHost;

        RecyclerView listView =
                root.findViewById(SkinManager.getInstance().getId(R.id.noah_game__quick_login_list));
        final View cardListTitle =
                root.findViewById(SkinManager.getInstance().getId(R.id.noah_game__server_title));
        cardListTitle.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
        Configuration configuration = context.getResources().getConfiguration();
        final boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        ViewUtils.expandViewTouchDelegateDp(root, 20);
        root.findViewById(SkinManager.getInstance().getId(R.id.noah_game__back)).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // Back asks the scene manager to refresh, the same step the system back key takes
                // in onBackPressed.
                manager.refresh();
            }
        }.setUnShivering());

        accounts = new ArrayList<>();
        // Only records that exist, are not invalid, are enabled and are not the signed-in
        // account are listed.
        for (String key : accountStore.getAllKeys()) {
            LoginCache cache = accountStore.getCachedRecord(key);
            if (cache == null) {
                continue;
            }
            if (cache.invalid) {
                continue;
            }
            if (!cache.enabled) {
                continue;
            }
            // the account that is currently signed in is not listed
            if (currentAccount != null &&
                    currentAccount.hasRequiredFields() &&
                    cache.sdkUid.equals(currentAccount.uid)) {
                continue;
            }
            AccountListAdapter.AccountItem item = new AccountListAdapter.AccountItem();
            // removable needs a signed-in account that has not logged out and whose uid equals the
            // record's sdkUid.
            item.removable = currentAccount != null &&
                    !currentAccount.hasLoggedOut &&
                    currentAccount.uid.equals(cache.sdkUid);
            // In simple mode every item starts checked.
            item.checked = simpleMode;
            item.channelType = LoginType.fromCode(cache.loginType);
            item.info = cache;
            accounts.add(item);
        }
        DividerDecoration decoration = new DividerDecoration(activity, R.drawable.noah_game__uc_line);
        listView.addItemDecoration(decoration);
        // Only landscape adds the margin_85 horizontal spacing around the single column; portrait
        // keeps just the divider lines.
        if (isLandscape) {
            int horizontalSpacing = activity.getResources()
                    .getDimensionPixelSize(SkinManager.getInstance().getId(R.dimen.noah_game__margin_85));
            GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(1, horizontalSpacing, 0);
            listView.addItemDecoration(spacingDecoration);
        }
        adapter = new AccountListAdapter(activity,
                simpleMode ? R.layout.noah_game__channel_quick_login_item_simple : R.layout.noah_game__channel_quick_login_item,
                true, accounts, new AccountListAdapter.AccountListener() {
            @Override
            public void onLogin(int pos, LoginCache info) {
                loginType = info.loginType;
                // The flow continues in the scene manager, keyed by QUICK_LOGIN with the record's
                // sdkUid and its login type.
                manager.onAction(FlowScene.QUICK_LOGIN, info.sdkUid, LoginType.fromCode(loginType));
            }

            @Override
            public void onUnbind(int pos, LoginCache info) {
                loginType = info.loginType;
                if (info != null) {
                    // The dialog text is the nickname plus the role name in brackets: nickName
                    // "Player1" with roleName "Mage" gives "Player1 (Mage)", while an empty role
                    // or the "--" placeholder gives just "Player1".
                    StringBuilder builder = new StringBuilder();
                    builder.append(info.nickName);
                    if (!TextUtils.isEmpty(info.roleName) && !info.roleName.equals("--")) {
                        builder.append(" (").append(info.roleName).append(")");
                    }
                    ConfirmDialog.showConfirmDialog(activity,
                            LoginType.fromCode(info.loginType)
                            , builder.toString(),
                            activity.getString(R.string.noah_game__quick_login_delete_warning),
                            activity.getString(R.string.noah_game__confirm_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming deletes by the record's uid; the cancel listener
                                    // does nothing.
                                    deleteAccount(info.uid);
                                }
                            }
                            , activity.getString(R.string.noah_game__confirm_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    );
                }
            }
        });
        listView.setAdapter(adapter);
        // A GridLayoutManager with span count 1 lays the items out as a single column.
        listView.setLayoutManager(new GridLayoutManager(activity, 1));
        final TextView editIcon =
                root.findViewById(SkinManager.getInstance().getId(R.id.noah_game__quick_login_edit_icon));
        final TextView editText =
                root.findViewById(SkinManager.getInstance().getId(R.id.noah_game__quick_login_edit_text));
        root.findViewById(SkinManager.getInstance().getId(R.id.noah_game__quick_login_edit)).
                setOnClickListener(new CustomClickListener() {
                    @Override
                    protected void onCustomClick(View v) {
                        // The first press goes from IDLE to BOUND: it hides the edit icon, shows
                        // the complete text and marks every item BOUND; the next press reverses
                        // all three. Any other editMode value changes nothing but the list is
                        // still redrawn.
                        if (editMode == AccountListAdapter.AccountState.IDLE) {
                            editMode = AccountListAdapter.AccountState.BOUND;
                            editIcon.setVisibility(View.GONE);
                            editText.setText(activity.getString(R.string.noah_game__quick_login_complete));
                            for (AccountListAdapter.AccountItem item : accounts) {
                                item.status = editMode;
                            }
                        } else if (editMode == AccountListAdapter.AccountState.BOUND) {
                            editMode = AccountListAdapter.AccountState.IDLE;
                            editIcon.setVisibility(View.VISIBLE);
                            editText.setText(activity.getString(R.string.noah_game__quick_login_editor));
                            for (AccountListAdapter.AccountItem item : accounts) {
                                item.status = editMode;
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                }.setUnShivering());
        return root;
    }
    /**
     * Deletes the record under key from a new session store, then drops every list item whose info
     * uid equals key, so duplicates are removed too, and redraws. When the last item is gone the
     * page leaves through onBackPressed.
     */
    private void deleteAccount(String key) {
        AlerterLog.debug("key:" + key);
        StoreManager.getInstance().newSessionStore().delete(key);
        // An explicit iterator is used so items can be removed while the list is being walked
        // without a ConcurrentModificationException.
        Iterator<AccountListAdapter.AccountItem> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            AccountListAdapter.AccountItem next = iterator.next();
            if (next.info != null &&
                    next.info.uid.equals(key)) {
                iterator.remove();
            }
        }
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }
        if (accounts.isEmpty()){
            onBackPressed();
        }
    }

    /**
     * Returns true to report the back key as handled after the manager refresh.
     */
    @Override
    public final boolean onBackPressed() {
        manager.refresh();
        return true;
    }

    @Override
    public final void onPause() {
        // Saved accounts are left untouched here; deletion runs only from the confirm dialog.
    }
}
