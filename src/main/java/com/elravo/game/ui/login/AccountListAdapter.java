/*
 * Shows saved login accounts in a RecyclerView, each row with a channel icon, nickname, server and
 * role name, plus a toggle. onCreateViewHolder inflates the layout through SkinManager and gives
 * each holder the adapter's selectable flag and listener. onBindViewHolder reads the row's
 * AccountItem and routes taps by its status: a BOUND row answers only on its toggle and reports
 * onUnbind, and any other row answers on its content area and reports onLogin. AccountState
 * supplies the int status values.
 */
package com.elravo.game.ui.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.R;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.ChannelEntry;

import java.util.ArrayList;

public final class AccountListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<AccountItem> items;
    private final int type;
    private final int layoutId;
    private final AccountListener listener;
    private boolean selectable = false;

    public AccountListAdapter(Context context, int layoutId, boolean selectable, ArrayList<AccountItem> items, AccountListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.layoutId = layoutId;
        this.type = 1;
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called and can index items
        // without a check.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with attach set to false, since RecyclerView adds the row view to
        // parent itself.
        View view = SkinManager.getInstance().getLayout(this.context, this.layoutId, parent, false);
        return new AccountViewHolder(view, this.selectable, this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context ctx = this.context;
        final AccountViewHolder viewHolder = (AccountViewHolder)holder;
        final AccountItem item = this.items.get(position);
        // The position is captured at bind time, so both click listeners report this value rather
        // than the holder's current adapter position.
        final int i = position;
        // The icon comes from ChannelEntry's button content for the row's channel, requested with
        // 1 for selectable holders and 3 otherwise.
        ChannelEntry.ButtonContent content = ChannelEntry.createButtonContent(ctx, item.channelType, viewHolder.selectable ? 1 : 3);
        viewHolder.icon.setImageDrawable(content.icon);
        final LoginCache info = item.info;
        viewHolder.accountName.setText(info.nickName);
        viewHolder.serverName.setText(info.serverName);
        viewHolder.roleName.setText(info.roleName);
        // checked must be set before setChecked: on a recycled holder the previous row's change
        // listener is still attached, fires on setChecked and forces the toggle to
        // viewHolder.checked, so the new value has to be in place first.
        viewHolder.checked = item.status == AccountState.BOUND;
        viewHolder.toggle.setChecked(viewHolder.checked);
        // keep the toggle showing the bound state regardless of user taps
        viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                buttonView.setChecked(viewHolder.checked);
            }
        });
        // Which view reacts is decided by clickability; a listener left on the other view by an
        // earlier row stays attached, but it gets no taps while that view is not clickable.
        if (item.status == AccountState.BOUND) {
            viewHolder.toggle.setClickable(true);
            viewHolder.content.setClickable(false);
            viewHolder.toggle.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View view) {
                    // Status is read again at tap time because AccountItem is mutable; if the row
                    // has left BOUND since binding, the tap is ignored.
                    if (item.status != AccountState.BOUND) {
                        return;
                    }
                    if (viewHolder.listener == null) {
                        return;
                    }
                    viewHolder.listener.onUnbind(i, item.info);
                }
            }.setUnShivering());
        } else {
            viewHolder.toggle.setClickable(false);
            viewHolder.content.setClickable(true);
            viewHolder.content.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onCustomClick(View view) {
                    // This mirrors the unbind guard: a row that became BOUND after binding ignores
                    // content taps, and a null listener turns every tap into a no-op.
                    if (item.status == AccountState.BOUND) {
                        return;
                    }
                    if (viewHolder.listener == null) {
                        return;
                    }
                    viewHolder.listener.onLogin(i, item.info);
                }
            }.setUnShivering());
        }
    }

    /**
     * Both callbacks receive the bind-time position and the row's LoginCache.
     */
    public interface AccountListener {
        void onLogin(int position, LoginCache cache);
        void onUnbind(int position, LoginCache cache);
    }

    /**
     * Caches the row's views once per inflated layout, finding each id through SkinManager, and
     * keeps the listener and selectable flag for the click handlers. checked holds the bound state
     * that the toggle is forced to show.
     */
    public static final class AccountViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout content;
        final ImageView icon;
        final TextView accountName;
        final TextView serverName;
        final TextView roleName;

        final ToggleButton toggle;

        final AccountListener listener;
        final boolean selectable;
        boolean checked = false;

        public AccountViewHolder(View itemView, boolean selectable, AccountListener listener) {
            super(itemView);
            this.content     = (LinearLayout)itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__content));
            this.icon        = (ImageView)itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon));
            this.accountName = (TextView)itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__account));
            this.serverName  = (TextView)itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__server));
            this.roleName    = (TextView)itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__role));
            this.toggle      = (ToggleButton)itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__control));
            this.toggle.setChecked(false);
            this.listener    = listener;
            this.selectable  = selectable;
        }
    }

    /**
     * Mutable row model whose status holds one of the AccountState values and starts at IDLE.
     */
    public static final class AccountItem {
        public LoginType channelType;
        public LoginCache info;
        public boolean checked = false;
        public int status = AccountState.IDLE;
        public boolean removable = false;
    }

    public static final class AccountState {
        public static final int IDLE = 1;
        public static final int PENDING = 2;

        public static final int BOUND = 3;
        private static final int[] ALL = {IDLE, PENDING, BOUND};

        /**
         * Returns a clone so callers cannot change the shared ALL array.
         */
        public static int[] values() {
            return ALL.clone();
        }

        protected AccountState() {
        }
    }
}
