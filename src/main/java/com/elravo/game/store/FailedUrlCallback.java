/*
 * Wraps a download callback for one URL. A failed result adds that URL to the owner's failedUrls,
 * and the unchanged outcome is then re-posted to the wrapped callback.
 */
package com.elravo.game.store;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Download callback that records failed URLs without caching anything in memory. It forwards the
 * result to callback.
 */
public final class FailedUrlCallback implements BitmapCache.Callback2 {
    final BitmapCache owner;
    final String url;
    final BitmapCache.Callback2 callback;

    public FailedUrlCallback(BitmapCache owner, String url, BitmapCache.Callback2 callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void onResult(boolean result, final String key, final Bitmap bitmap) {
        if (!result) {
            // Only failures are recorded; a success neither adds the URL nor removes it.
            this.owner.failedUrls.add(this.url);
        }

        // Posted to the main looper so the callback runs on the UI thread, not the executor
        // thread.
        if (this.callback != null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public final void run() {
                    // The wrapped callback gets the same result, key and bitmap, but only after
                    // onResult has already returned.
                    FailedUrlCallback.this.callback.onResult(result, key, bitmap);
                }
            });
        }

    }
}
