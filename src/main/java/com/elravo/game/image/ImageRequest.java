/*
 * Describes one image load for a View: a key, resource ids for placeholder, error and loaded
 * states, an optional BitmapSource and display flags. The view's image tag decides staleness: work
 * whose key no longer matches the view's tag is dropped. load stores a non-null bitmap in
 * BitmapCache and shows it; otherwise it falls back to the error resource. Both apply methods post
 * their UI work to the main looper.
 */
package com.elravo.game.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elravo.game.R;
import com.elravo.game.widgets.WindowUtils;

public final class ImageRequest {
    public String key;
    public int resId;
    public int placeholderResId;
    public int errorResId;
    public int loadedResId;
    public BitmapSource provider;
    public boolean animate;
    public boolean hideOnLoad;

    public ImageRequest(String str, int i, int i2) {
        this.key = str;
        this.resId = i;
        this.placeholderResId = i2;
        // -1 marks the error and loaded resources as unset; load only uses an errorResId above 0.
        this.errorResId = -1;
        this.loadedResId = -1;
        this.provider = null;
        this.animate = true;
        this.hideOnLoad = false;
    }

    /**
     * True when the view's image tag differs from this key, meaning the view was tagged for
     * another image.
     */
    final boolean isStale(View view) {
        return !this.key.equals(view.getTag(R.id.noah_game__image_view_tag));
    }

    /**
     * Checks staleness before posting and again on the main thread, since the tag may change in
     * between. ResourceBinder.apply retags the view with the resource id, so z restores this key
     * as the tag afterwards.
     */
    public final void applyResource(final Context context, final String str, final View view, final int i, final boolean z) {
        if (!isStale(view)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final synchronized void run() {
                    if (!isStale(view)) {
                        ResourceBinder resourceBinder = new ResourceBinder(i);
                        resourceBinder.animate = animate;
                        resourceBinder.hideOnLoad = hideOnLoad;
                        resourceBinder.apply(view);
                        if (z) {
                            ResourceBinder.setImageTag(view, key);
                        }
                    }
                }
            });
        }
    }

    public final void applyBitmap(final Context context, final View view, final Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final synchronized void run() {
                if (!isStale(view)) {
                    // setBackground exists from API 16; older versions use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                    } else {
                        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                    }
                    if (hideOnLoad) {
                        WindowUtils.setPressedHighlight(view);
                    }
                }
            }
        });
    }

    /**
     * When both a bitmap and a provider are present, the provider's bitmap replaces the passed
     * one. The error resource is used only when it is set and differs from loadedResId, and it is
     * applied with z false, so the view keeps the resource id as its tag.
     */
    public final void load(Context context, String str, View view, String str2, Bitmap bitmap) {
        if (bitmap != null && this.provider != null) {
            bitmap = this.provider.getBitmap();
        }
        if (bitmap != null) {
            BitmapCache.getInstance().put(str2, bitmap);
            applyBitmap(context, view, bitmap);
        } else if (this.errorResId > 0 && this.errorResId != this.loadedResId) {
            applyResource(context, str, view, this.errorResId, false);
        }
    }
}
