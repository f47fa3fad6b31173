/*
 * Binds a list of menu entries to RecyclerView rows, choosing a small or big row layout by the
 * fold flag kept in Config. Binding a row sizes its title to fit, picks a bundled icon by item
 * type and lays a cached or downloaded icon over it. It also adds a touch listener that shows a
 * pressed background and runs the item's callback on release. SuspensionWindow replaces the public
 * items list when it folds or expands the menu.
 */
package com.elravo.suspension.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.suspension.R;
import com.elravo.suspension.common.Config;
import com.elravo.suspension.crypto.BitmapCache;
import com.elravo.suspension.crypto.CacheLoadCallback;
import com.elravo.suspension.crypto.TextAutoSizer;

import java.util.List;

public final class MenuAdapter extends RecyclerView.Adapter {

    final Context context;

    /**
     * fold and expand in SuspensionWindow assign this list directly. getItemCount and binding read
     * whatever list is current, so each swap needs a notify call after it.
     */
    public List<MenuItem> items;

    public MenuAdapter(Context context, List<MenuItem> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Looks up the title and icon views once per inflated row, so binding does no view lookups.
     */
    static final class ItemHolder extends RecyclerView.ViewHolder {

        TextView textView;

        ImageView imageView;

        public ItemHolder(View view) {
            super(view);
            this.textView = (TextView) view.findViewById(R.id.noah_game__suspension_item_text_view);
            this.imageView = (ImageView) view.findViewById(R.id.noah_game__suspension_item_image_view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final ItemHolder holder = (ItemHolder) viewHolder;
        holder.textView.setText(this.items.get(i).title);
        // Unit 0 is pixels, matching getDimensionPixelSize. The full size is set on every bind,
        // before the fitting step below adjusts it, so a recycled row does not keep an earlier
        // title's size.
        holder.textView.setTextSize(0, (float) this.context.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_text));
        // This reads the same Config flag as onCreateViewHolder, so the width used for fitting
        // matches the row layout that was inflated.
        if (Config.getInstance().ismIsFold()) {
            TextAutoSizer.shrinkTextToFit(this.items.get(i).title, holder.textView, (float) this.context.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_small_item_text_view_width), 16);
        } else {
            TextAutoSizer.shrinkTextToFit(this.items.get(i).title, holder.textView, (float) this.context.getResources().getDimensionPixelSize(R.dimen.noah_game__suspension_big_item_text_view_width), 24);
        }
        this.items.get(i).hasBeenShown = true;
        String str = this.items.get(i).type;
        ImageView iconView = holder.imageView;
        // Maps the four known types to bundled icons. Any other type leaves c at -1, and no
        // bundled icon is set.
        int c = -1;
        switch (str) {
            case "allservice":
                c = 0;
                break;
            case "feedback":
                c = 1;
                break;
            case "usercenter":
                c = 2;
                break;
            case "agreement":
                c = 3;
                break;
        }
        if (c == 0) {
            iconView.setBackgroundResource(R.drawable.noah_game__suspension_service_normal);
        } else if (c == 1) {
            iconView.setBackgroundResource(R.drawable.noah_game__suspension_customer_normal);
        } else if (c == 2) {
            iconView.setBackgroundResource(R.drawable.noah_game__suspension_usercenter_normal);
        } else if (c == 3) {
            iconView.setBackgroundResource(R.drawable.noah_game__suspension_privacy_normal);
        }
        // A cached bitmap replaces the bundled icon at once. Otherwise the bundled icon stays
        // until the load callback below sets the downloaded bitmap.
        if (BitmapCache.getInstance().get(this.items.get(i).iconUrl) != null) {
            holder.imageView.setBackground(new BitmapDrawable(BitmapCache.getInstance().get(this.items.get(i).iconUrl)));
        } else {
            BitmapCache bitmapCache = BitmapCache.getInstance();
            String iconUrl = this.items.get(i).iconUrl;
            BitmapCache.OnBitmapLoaded onBitmapLoaded = new BitmapCache.OnBitmapLoaded() {
                @Override
                public final void onBitmapLoaded(boolean z, String str, Bitmap bitmap) {
                    // z reports success. A failed load leaves the bundled icon as it is.
                    if (z) {
                        holder.imageView.setBackground(new BitmapDrawable(MenuAdapter.this.context.getResources(), bitmap));
                    }
                }
            };
            // Only start a download for a non-empty url that has not failed before; the queue skips a url
            // that is already waiting
            if (!TextUtils.isEmpty(iconUrl) && !bitmapCache.failedKeys.contains(iconUrl)) {
                bitmapCache.queue.enqueue(iconUrl, new CacheLoadCallback(bitmapCache, iconUrl, onBitmapLoaded));
            }
        }
        final ItemCallback itemCallback = this.items.get(i).callback;
        // Touch handling takes the place of a click listener, and every event is consumed.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Action 0 (down) shows a rounded pressed background. Action 1 (up) runs the
                // callback, if there is one, and clears the background. Action 3 (cancel) only
                // clears it.
                int action = motionEvent.getAction();
                if (action != 0) {
                    if (action != 1) {
                        if (action != 3) {
                            return true;
                        }
                    } else if (itemCallback != null) {
                        itemCallback.onEvent();
                    }
                    holder.itemView.setBackground(null);
                } else {
                    Context context = MenuAdapter.this.context;
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noah_game__suspension_pressed);
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                    // The corner radius is 6 dp rounded to the nearest pixel. For example, density
                    // 3.0 gives (int)(18 + 0.5) = 18.
                    drawable.setCornerRadius((int) ((context.getResources().getDisplayMetrics().density * 6.0f) + 0.5f));
                    holder.itemView.setBackground(drawable);
                }
                return true;
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The fold state picks the small or big row layout. Rows are inflated without attaching
        // them to the parent, as RecyclerView requires.
        if (Config.getInstance().ismIsFold()) {
            return new ItemHolder(LayoutInflater.from(this.context).inflate(R.layout.noah_game__suspension_item_small, viewGroup, false));
        }
        return new ItemHolder(LayoutInflater.from(this.context).inflate(R.layout.noah_game__suspension_item_big, viewGroup, false));
    }
}
