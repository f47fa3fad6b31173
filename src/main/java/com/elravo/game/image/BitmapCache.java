/*
 * Caches decoded bitmaps by key in a singleton with least-recently-used eviction. An
 * access-ordered LinkedHashMap keeps the eldest entry first, and currentSize tracks the summed
 * bitmap bytes against a limit of a quarter of the maximum heap. put adds or replaces an entry,
 * then removes the eldest entries until the total fits. An OutOfMemoryError during put empties the
 * cache and drops the singleton.
 */
package com.elravo.game.image;

import android.graphics.Bitmap;

import com.elravo.game.widgets.AlerterLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BitmapCache {
    private static BitmapCache instance;
    /**
     * The third constructor argument true orders iteration by access, so get moves an entry to the
     * end and the iterator starts at the least recently used one.
     */
    private Map<String, Bitmap> entries = Collections.synchronizedMap(new LinkedHashMap<>(10, 1.5f, true));
    private long currentSize = 0;
    private long maxSize = Runtime.getRuntime().maxMemory() / 4;

    private BitmapCache() {
    }

    /**
     * Row bytes times height, for example 400 bytes per row and 100 rows gives 40,000; null counts
     * as 0.
     */
    private static long sizeOf(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Also nulls the static instance, so the next getInstance builds a new empty cache.
     */
    private synchronized void release() {
        try {
            this.entries.clear();
        } catch (NullPointerException e) {
            AlerterLog.logException(e);
        }
        currentSize = 0;
        instance = null;
    }

    public final synchronized Bitmap get(String str) {
        try {
            return this.entries.get(str);
        } catch (NullPointerException e) {
            AlerterLog.logException(e);
            return null;
        }
    }

    /**
     * Replacing a key first subtracts the old bitmap's size, so currentSize stays the sum of the
     * bitmaps held.
     */
    final synchronized void put(String str, Bitmap bitmap) {
        try {
            if (this.entries.containsKey(str)) {
                this.currentSize -= sizeOf(this.entries.get(str));
            }
            this.entries.put(str, bitmap);
            this.currentSize += sizeOf(bitmap);
            if (this.currentSize > this.maxSize) {
                // Evict least recently used entries until the cache fits again
                Iterator<Map.Entry<String, Bitmap>> it = this.entries.entrySet().iterator();
                while (it.hasNext()) {
                    this.currentSize -= sizeOf(it.next().getValue());
                    it.remove();
                    if (this.currentSize <= this.maxSize) {
                        break;
                    }
                }
                AlerterLog.debug("Clean cache. New size " + this.entries.size());
            }
        } catch (OutOfMemoryError e) {
            release();
        } catch (Throwable e) {
            AlerterLog.logException(e);
        }
    }
}
