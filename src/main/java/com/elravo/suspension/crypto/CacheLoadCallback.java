/*
 * Serves as the download callback for one key. On the worker thread it puts successful bitmaps
 * under 20 KB into the cache's weak memory map under the file name, or adds the key to failedKeys.
 * It then forwards the same result to the wrapped callback on the main thread.
 */
package com.elravo.suspension.crypto;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * bitmap下载完成后写入缓存的回调
 */
public final class CacheLoadCallback implements BitmapCache.OnBitmapLoaded {

    final BitmapCache cache;

    final BitmapCache.OnBitmapLoaded callback;
    final String key;

    public CacheLoadCallback(BitmapCache cache, String key, BitmapCache.OnBitmapLoaded callback) {
        this.cache = cache;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void onBitmapLoaded(final boolean success, final String filename, final Bitmap bitmap) {
        // Successes are stored under filename, but failures are recorded under key, the value
        // given to the constructor.
        if (success) {
            long bitmapSize = BitmapCache.getBitmapSize(bitmap);
            System.out.println("bitmap size :" + bitmapSize);
            if (bitmapSize < 20 * 1024) {
                //图片小于20k，就放到缓存里去
                cache.memoryCache.put(filename, new WeakReference<>(bitmap));
            }
        } else {
            //图片加载失败，记录这个url
            cache.failedKeys.add(key);
        }
        if (callback != null) {
            //启动切换到主线程，然后再调用callback
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    callback.onBitmapLoaded(success, filename, bitmap);
                }
            });
        }
    }
}
