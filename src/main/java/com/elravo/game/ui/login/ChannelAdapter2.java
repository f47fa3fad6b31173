/*
 * Binds login channel entries to RecyclerView rows and reports which channel a tapped row stands
 * for. onCreateViewHolder inflates the row layout through SkinManager and wraps it in
 * ChannelViewHolder, which looks up the background and label views once. onBindViewHolder fills
 * those views from the entry at that position and attaches a click listener that passes the
 * entry's channel to OnChannelClickListener. The adapter holds the caller's list itself rather
 * than a copy, so callers that change it must notify the adapter.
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
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.ui.ChannelEntry;
import com.elravo.game.widgets.TextHelper;

import java.util.ArrayList;

public final class ChannelAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> items;
    private final OnChannelClickListener listener;
    /**
     * Layout resource id passed to SkinManager.getLayout for every row, so all rows share one
     * layout.
     */
    private final int layoutId;
    private final Context context;

    public ChannelAdapter2(Context context, int layoutId, ArrayList<ChannelEntry<ChannelEntry.ButtonLabel>> items, OnChannelClickListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a ChannelViewHolder.
        ChannelViewHolder cvh = (ChannelViewHolder) holder;
        final ChannelEntry<ChannelEntry.ButtonLabel> entry = this.items.get(position);
        final OnChannelClickListener clickListener = this.listener;
        GameUtils.applyTypeBackground(entry.channel, entry.data.content.icon, cvh.background);

        cvh.text.setText(entry.data.content.label);
        // The label text and a pixel offset read from the skin's dimension resource both go to
        // TextHelper.autoSizeText, after the text has been set.
        TextHelper.autoSizeText(entry.data.content.label, cvh.text,
                SkinManager.getInstance().getDimensionPixelOffset(R.dimen.noah_game__channel_text_view_size_89));
        cvh.text.setTextColor(entry.data.content.color);

        cvh.itemView.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onCustomClick(View v) {
                // A null listener makes a tap do nothing instead of failing; the listener was
                // copied into a final local so the anonymous class can read it.
                if (clickListener != null) {
                    clickListener.onChannelClick(entry.channel);
                }
            }
        }.setUnShivering());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = SkinManager.getInstance().getLayout(context, layoutId, parent, false);

        return new ChannelViewHolder(root);
    }

    public static final class ChannelViewHolder extends RecyclerView.ViewHolder {
        final ImageView background;
        final TextView text;
        final View itemView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            // View ids go through SkinManager.getId, so the skinned row layout must contain views
            // with these ids for the casts and later binding to work.
            background = (ImageView) itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__channel_background));
            text = (TextView) itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__channel_text));
        }
    }

    public interface OnChannelClickListener {
        void onChannelClick(LoginType channel);
    }
}
