/*
 * Turns a list of SceneInfo entries into RecyclerView rows. onCreateViewHolder inflates the
 * skinned row layout and wraps it in an EntryHolder, which finds the icon, arrow and title views
 * once. onBindViewHolder then fills the title and icon from the entry at that position and sends
 * row taps to that entry's own click listener. The adapter keeps the caller's list itself rather
 * than a copy, and getItemCount reads its size directly.
 */
package com.elravo.game.ui.security;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.skins.SkinManager;
import com.elravo.game.GameUtils;
import com.elravo.game.R;
import com.elravo.game.ui.scene.SceneInfo;

import java.util.ArrayList;

public final class SecurityMailEntryAdapter extends RecyclerView.Adapter {
    /**
     * Caches the row's child views so binding never searches the layout again. The ids are
     * resolved through SkinManager, matching the skinned layout that onCreateViewHolder inflates.
     */
    public static final class EntryHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView icon;
        View enterArrow;
        TextView title;
        public EntryHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            icon = itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__icon));
            enterArrow = itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__enter));
            title = itemView.findViewById(SkinManager.getInstance().getId(R.id.noah_game__title));

            GameUtils.setRippleBackground(this.itemView.getBackground(), this.itemView,
                    SkinManager.getInstance().getColor(R.color.noah_game__uc_entry_ripple));
        }
    }

    private final ArrayList<SceneInfo> entries;
    private final Context context;

    public SecurityMailEntryAdapter(Context context, ArrayList<SceneInfo> entries) {
        this.entries = entries;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return entries.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EntryHolder entryHolder = (EntryHolder) holder;
        final SceneInfo item = entries.get(position);
        // Each bind enables the row again, because a recycled holder may still carry the enabled
        // state left by an earlier row.
        entryHolder.itemView.setEnabled(true);
        entryHolder.title.setText(item.text);
        item.style.apply(entryHolder.icon, 0, 0);

        // A fresh listener is set on every bind, so a recycled row never fires the previous
        // entry's action. Entries without a clickListener make the tap do nothing.
        entryHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.clickListener != null) {
                    item.clickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View entryView = SkinManager.getInstance().getLayout(context, R.layout.noah_game__security_mail_entry_item, parent, false);
        return new EntryHolder(entryView);
    }
}
