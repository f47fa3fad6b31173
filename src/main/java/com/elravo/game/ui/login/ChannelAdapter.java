/*
 * Shows login channel buttons and reports a tap as a CHANNEL_LOGIN action carrying the tapped
 * channel. getItemViewType picks one of two layouts per row, and onCreateViewHolder inflates that
 * layout through SkinManager. onBindViewHolder fills in the channel background, label and color,
 * and sizes the label text for every entry except MORE. Each tap goes to the ContentListener given
 * at construction.
 */
package com.elravo.game.ui.login;

import android.content.Context;
import android.graphics.Typeface;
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
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.ui.scene.ContentListener;
import com.elravo.game.widgets.TextHelper;

import java.util.ArrayList;

public final class ChannelAdapter extends RecyclerView.Adapter {

    private Context context;
    private final ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> items;
    private boolean showMore;
    private final ContentListener listener;
    private final int[] layouts = { R.layout.noah_game__channel_login_item, R.layout.noah_game__channel_login_item_small };

    public ChannelAdapter(Context context, boolean showMore, ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> list, ContentListener listener) {
        // The application context is preferred so the adapter does not keep the passed context;
        // that context is used only if getApplicationContext returns null.
        this.context = context.getApplicationContext();
        if (null == this.context) {
            this.context = context;
        }
        this.items = list;
        this.listener = listener;
        this.showMore = showMore;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        LoginType channel = this.items.get(position).channel;
        // The view type indexes layouts, with 0 for the regular item and 1 for the small item.
        // Only the MORE entry can get the small one, and it does unless showMore is set and the
        // SDK is not overseas; e.g. MORE with showMore true while overseas gives 1.
        boolean vertical = (channel != LoginType.MORE) || (this.showMore && !SdkContext.getInstance().isOverseas());
        return vertical ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = SkinManager.getInstance().getLayout(this.context, this.layouts[viewType], parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;

        // Get the data model based on position
        ChannelEntry<ChannelEntry.ButtonLabel> entry = this.items.get(position);
        ContentListener callback = this.listener;

        GameUtils.applyTypeBackground(entry.channel, entry.data.content.icon, viewHolder.icon);
        viewHolder.name.setText(entry.data.content.label);
        viewHolder.name.setTextColor(entry.data.content.color);

        // The MORE label keeps its layout's text size, while other labels go through
        // TextHelper.autoSizeText with the pixel offset of the channel text view dimension.
        if (entry.channel != LoginType.MORE) {
            int textViewSize = SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__channel_text_view_size_89);
            TextHelper.autoSizeText(entry.data.content.label, viewHolder.name, textViewSize);
        }

        // channel is copied into a local so the listener sends the channel of this bind.
        LoginType channel = entry.channel;
        CustomClickListener clickListener = new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                if (callback != null) {
                    callback.onAction(FlowScene.CHANNEL_LOGIN, null, channel);
                }
            }
        };
        viewHolder.root.setOnClickListener(clickListener.setUnShivering());
    }

    /**
     * Looks up views by plain R ids rather than through SkinManager.getId, and clears the icon's
     * background resource so that only applyTypeBackground sets it. The skin's typeface, when
     * present, is applied to the label once per holder.
     */
    final static class ChannelViewHolder extends RecyclerView.ViewHolder {

        View      root;
        ImageView icon;
        TextView  name;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.icon = itemView.findViewById(R.id.noah_game__channel_background);
            this.icon.setBackgroundResource(0);
            this.name = itemView.findViewById(R.id.noah_game__channel_text);

            Typeface typeFace = SkinManager.getInstance().getTypeFace();
            if (typeFace != null) {
                this.name.setTypeface(typeFace);
            }
        }
    }
}
