/*
 * Handles a download result for one URL against the owning BitmapCache. A success is measured with
 * getBitmapSize and cached under its key only when it is small, and a failure records the URL in
 * failedUrls.
 */
package com.elravo.game.store;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Download callback that puts successful bitmaps under 20480 bytes into the owner's memory cache.
 * It adds the URL to failedUrls on failure. It runs on the executor thread.
 */
public final class MemoryCacheCallback implements BitmapCache.Callback2 {
    final BitmapCache owner;
    final String url;
    final BitmapCache.Callback2 callback;

    public MemoryCacheCallback(BitmapCache owner, String url) {
        this.owner = owner;
        this.url = url;
        this.callback = null;
    }

    @Override
    public final void onResult(boolean result, final String key, final Bitmap bitmap) {
        if (result) {
            // result is true only with a non-null bitmap, so sizing it here cannot hit null.
            long size = BitmapCache.getBitmapSize(bitmap);
            System.out.println("bitmap size :" + size);
            // Example: a bitmap measured at 20000 bytes is cached, while one at 20480 bytes or
            // more is skipped, so larger bitmaps are never kept in memory here.
            if (size < 20480L) {
                // Entries are WeakReferences, so a cached bitmap may be collected once nothing
                // else holds it; readers of memoryCache must expect a cleared reference.
                this.owner.memoryCache.put(key, new WeakReference<>(bitmap));
            }
        } else {
            this.owner.failedUrls.add(this.url);
        }

        if (this.callback != null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public final void run() {
                    MemoryCacheCallback.this.callback.onResult(result, key, bitmap);
                }
            });
        }

    }
}
