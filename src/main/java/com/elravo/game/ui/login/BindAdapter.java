/*
 * Lists login channels on an account-binding screen and turns row taps into bind or unbind
 * requests. onBindViewHolder styles each row from its ChannelEntry's ButtonState. Rows whose
 * data.enabled is set show the channel icon and label with a bound, go-unbind or reset-password
 * status. Other rows show the channel as the row background with a go-bind status. Clicks pass
 * through a CustomClickListener to the BindCallback2 given at construction, which receives the
 * whole entry.
 */
package com.elravo.game.ui.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.others.CustomClickListener;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

public final class BindAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final int layoutId;
    protected ArrayList<ChannelEntry<ChannelEntry.ButtonState>> items;
    protected BindCallback2 listener;

    public BindAdapter(Context context, int viewId, ArrayList<ChannelEntry<ChannelEntry.ButtonState>> items, BindCallback2 listener) {
        this.context = context;
        this.layoutId = viewId;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // items is dereferenced without a check, so the list must be set before RecyclerView asks
        // for the count.
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = SkinManager.getInstance().getLayout(this.context, this.layoutId, parent, false);
        return new BindViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BindViewHolder viewHolder = (BindViewHolder) holder;

        // Get the data model based on position
        ChannelEntry<ChannelEntry.ButtonState> entry = this.items.get(position);
        // The callback and entry are held in effectively final locals so the click listener
        // created below uses the values of this bind.
        BindCallback2 callback = this.listener;

        AlerterLog.debug("BindAdapter onBindData");

        boolean enabled;
        if (entry.data.enabled) {

            // The icon view may be absent from the skin's layout, in which case findViewById
            // returned null and the icon is skipped.
            if (null != viewHolder.icon) {
                viewHolder.icon.setImageDrawable(entry.data.content.icon);
            }
            viewHolder.title.setText(entry.data.label);
            GameUtils.setRegionWidth(entry.data.content.label, viewHolder.title);

            // Rows in this branch are clickable only when data.primary is set, which also picks
            // the go-unbind status; a non-primary row shows the bound status and ignores taps.
            enabled = entry.data.primary;
            viewHolder.status.setText(entry.data.primary ? SkinManager.getInstance().getId(R.string.noah_game__go_unbind) : SkinManager.getInstance().getId(R.string.noah_game__bound));

            // The NOAH channel is always clickable here and shows a reset-password status instead.
            if (LoginType.NOAH == entry.channel) {
                enabled = true;
                viewHolder.status.setText(SkinManager.getInstance().getId(R.string.noah_game__noah_account_reset_password));
            }
        } else {
            // Rows without data.enabled are always clickable. Their content icon becomes the row
            // background, applyTypeBackground adjusts it per channel, and the label takes the
            // content color.
            enabled = true;
            viewHolder.root.setBackground(entry.data.content.icon);
            GameUtils.applyTypeBackground(entry.channel, entry.data.content.icon, viewHolder.root);
            viewHolder.title.setText(entry.data.content.label);
            viewHolder.title.setTextColor(entry.data.content.color);
            GameUtils.setRegionWidth(entry.data.content.label, viewHolder.title);
            viewHolder.status.setText(SkinManager.getInstance().getId(R.string.noah_game__go_bind));
        }

        // Clickable and enabled are set on every bind because holders are recycled, so one row's
        // state must not carry over to the next entry shown in the same holder.
        viewHolder.root.setClickable(enabled);
        viewHolder.root.setEnabled(enabled);
        if (enabled) {
            CustomClickListener clickListener = new CustomClickListener() {

                @Override
                protected void onCustomClick(View v) {
                    // A bound entry reaches unbindItem only while isAutoLogin() (unbinding allowed) is true;
                    // otherwise it falls through to bindItem. A null callback or null channel does
                    // nothing.
                    if (null != callback && null != entry.channel && entry.data.enabled && SdkContext.getRuntimeConfig().isAutoLogin()) {
                        callback.unbindItem(entry);
                        return;
                    }
                    if (null != callback && null != entry.channel) {
                        callback.bindItem(entry);
                    }
                }
            };
            viewHolder.root.setOnClickListener(clickListener.setUnShivering());
        } else {
            // Clearing the listener drops the handler a recycled holder got from an earlier
            // clickable row.
            viewHolder.root.setOnClickListener(null);
        }
    }

    public static final class BindViewHolder extends RecyclerView.ViewHolder {

        View root;
        ImageView icon;
        TextView  title;
        TextView  status;

        public BindViewHolder(View itemView) {
            super(itemView);
            this.root   = itemView;
            this.icon   = itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__bind_icon));
            this.title  = itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__bind_title));
            this.status = itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__bind_status));
        }
    }

    /**
     * Which of the two methods runs is decided by the rule in onCustomClick.
     */
    public interface BindCallback2 {
        void unbindItem(ChannelEntry<ChannelEntry.ButtonState> entry);
        void bindItem(ChannelEntry<ChannelEntry.ButtonState> entry);
    }
}
