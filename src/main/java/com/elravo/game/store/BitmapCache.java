/*
 * Downloads images, stores them as files named by the hex MD5 of their URL, and reads them back as
 * Bitmaps through a small in-memory map of weak references. A single shared instance is obtained
 * with getInstance, and init must run before getBitmap because it sets the cache directory that
 * both reading and downloading use. Downloads go through RequestQueue, which runs one DownloadTask
 * at a time on a single background thread and starts the next when the running task reports back
 * through its callback. Reads check the memory map first and fall back to decoding the file on
 * disk, optionally downsampled and rotated to its EXIF orientation.
 */
package com.elravo.game.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;

import com.elravo.core.security.SecurityUtils;
import com.elravo.game.widgets.AlerterLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache {
    /**
     * Created lazily under the class lock in getInstance; init on it is a no-op after the first
     * successful call.
     */
    private static BitmapCache instance;
    private boolean initialized = false;
    public final ArrayList<String> failedUrls;
    private boolean writable = true;
    /**
     * The third constructor argument turns on access order, so iteration runs from least to most
     * recently read. Values are weak references, so the garbage collector may clear an entry's
     * bitmap at any time and getBitmap must check get() for null.
     */
    final LinkedHashMap<String, WeakReference<Bitmap>> memoryCache = new LinkedHashMap<>(15, 1.5f, true);
    public String cacheDir = null;
    public RequestQueue queue;

    /**
     * Serializes downloads: tasks wait in pending, at most one is submitted to the single-thread
     * executor at a time, and each task's completion callback polls and submits the next.
     */
    public static final class RequestQueue {
        final ArrayDeque<DownloadTask> pending = new ArrayDeque<>();
        final ExecutorService executor;
        /**
         * The task now running, or null when the queue is idle; enqueue starts work only when this
         * is null, and the completion callback either replaces it with the next task or resets it
         * to null.
         */
        DownloadTask current;
        private final boolean overwrite;
        private final String dir;

        public RequestQueue(String dir, boolean overwrite) {
            this.executor = Executors.newSingleThreadExecutor();
            this.current = null;
            this.dir = dir;
            this.overwrite = overwrite;
        }

        /**
         * Returns true once the task is queued; the caller's callback runs on the executor thread,
         * not the calling thread.
         */
        public synchronized boolean enqueue(String url, final Callback2 callback) {
            if (this.pending.contains(url)) {
                return false;
            } else {
                // Wraps the caller's callback so the hand-off to the next task happens after the
                // caller has seen the result.
                this.pending.offer(new DownloadTask(this.dir, url, this.overwrite, new Callback2() {
                    @Override
                    public final void onResult(boolean result, String key, Bitmap bitmap) {
                        if (callback != null) {
                            callback.onResult(result, key, bitmap);
                        }

                        // start the next queued download once this one has finished
                        synchronized (RequestQueue.this) {
                            // Taken under the queue's lock so a concurrent enqueue cannot see
                            // current as null and submit a second task while this one is still
                            // handing off.
                            RequestQueue.this.current = RequestQueue.this.pending.poll();
                            if (RequestQueue.this.current != null) {
                                RequestQueue.this.executor.submit(RequestQueue.this.current);
                            }
                        }
                    }
                }));
                // If a download is already running, the new task only waits in pending and is
                // started later by the completion callback.
                if (this.current == null) {
                    this.current = this.pending.poll();
                    if (this.current != null) {
                        this.executor.submit(this.current);
                    }
                }

                return true;
            }
        }
    }

    static final class DownloadTask implements Runnable {
        private final String dir;
        private final String url;
        private final boolean overwrite;
        private final Callback2 callback;

        public DownloadTask(String dir, String url, boolean overwrite, Callback2 callback) {
            this.dir = dir;
            this.url = url;
            this.overwrite = overwrite;
            this.callback = callback;
        }

        /**
         * Returns the decoded bitmap, or null on an empty URL, an existing file, an unsupported
         * content type, or any exception.
         */
        private Bitmap download(String url, String key) {
            if (TextUtils.isEmpty(url)) {
                return null;
            } else {
                File file = new File(this.dir, key);
                // A file already on disk ends the download with null, so the callback reports
                // false even though getBitmap can still read that file.
                if (file.exists()) {
                    return null;
                } else {
                    InputStream in = null;
                    FileOutputStream out = null;

                    Bitmap localBitmap;
                    try {
                        Bitmap bitMap = null;
                        Bitmap.CompressFormat compressFormat = null;
                        HttpURLConnection conn = (HttpURLConnection)(new URL(url)).openConnection();
                        conn.setRequestMethod("GET");
                        // Connecting and each read time out after 2000 ms.
                        conn.setConnectTimeout(2000);
                        conn.setReadTimeout(2000);
                        in = conn.getInputStream();
                        // A response with no content type makes contains throw a
                        // NullPointerException, which the catch turns into a null result.
                        String contentType = conn.getContentType();
                        if (contentType.contains("image/jpeg")) {
                            compressFormat = Bitmap.CompressFormat.JPEG;
                        } else if (contentType.contains("image/png")) {
                            compressFormat = Bitmap.CompressFormat.PNG;
                        } else if (contentType.contains("image/webp")) {
                            compressFormat = Bitmap.CompressFormat.WEBP;
                        }

                        // Only JPEG, PNG and WebP responses are decoded; any other type falls
                        // through to the null result with nothing written.
                        if (compressFormat != null) {
                            bitMap = BitmapFactory.decodeStream(in);
                            in.close();
                            // When the cache is not writable the decoded image is handed back
                            // without being stored.
                            if (!this.overwrite) {
                                localBitmap = bitMap;
                                return localBitmap;
                            }

                            out = new FileOutputStream(file);
                            // The decoded image is re-encoded at quality 100 rather than copying
                            // the response bytes. A null decode makes compress() throw, and the
                            // catch deletes the file and returns null.
                            if (!bitMap.compress(compressFormat, 100, out)) {
                                file.delete();
                            }
                            out.flush();
                            localBitmap = bitMap;
                            return localBitmap;
                        }

                        localBitmap = null;
                    } catch (Exception e) {
                        AlerterLog.logException(e);
                        if (out != null) {
                            file.delete();
                        }
                        localBitmap = null;
                        return localBitmap;
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception e) {

                        }

                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (Exception e) {

                        }

                    }

                    return localBitmap;
                }
            }
        }

        @Override
        public final void run() {
            // The key is computed the same way as in getBitmap and loadBitmap, so a file written
            // here is the one later lookups open.
            String url = this.url;
            String hash = SecurityUtils.hexlify(SecurityUtils.md5(url.getBytes()));
            Bitmap bitmap = this.download(url, hash);
            if (bitmap != null) {
                this.callback.onResult(true, hash, bitmap);
            } else {
                this.callback.onResult(false,hash,null);
            }

        }
    }

    public interface Callback2 {
        void onResult(boolean result, String key, Bitmap bitmap);
    }

    private BitmapCache() {
        this.failedUrls = new ArrayList<>();
    }

    /**
     * Synchronized and guarded by initialized, so repeated or concurrent calls build the directory
     * and the queue only once.
     */
    public final synchronized void init(Context context, String subDir) {
        if (!this.initialized) {
            // Falls back to the app's internal cache directory when external storage is not
            // available.
            File externalFileDir = context.getExternalCacheDir();
            if (externalFileDir == null) {
                externalFileDir = context.getCacheDir();
            }

            externalFileDir = new File(externalFileDir, "mpay" + File.separator + subDir);
            if (!externalFileDir.exists() && !externalFileDir.mkdirs()) {
                this.cacheDir = null;
            } else {
                this.cacheDir = externalFileDir.getAbsolutePath();
            }

            // A directory that could not be created leaves cacheDir null, and the queue is then
            // built to decode without writing files.
            if (TextUtils.isEmpty(this.cacheDir)) {
                this.writable = false;
            }

            this.queue = new RequestQueue(this.cacheDir, this.writable);
            this.initialized = true;
        }
    }

    /**
     * Returns the bitmap held in memory when its weak reference is still live, otherwise decodes
     * it from the cache file.
     */
    public final Bitmap getBitmap(String url, int width, int height) {
        String name = SecurityUtils.hexlify(SecurityUtils.md5(url.getBytes()));
        WeakReference<Bitmap> bitmapRef = this.memoryCache.get(name);
        if (bitmapRef != null && bitmapRef.get() != null) {
            return bitmapRef.get();
        } else {
            return this.loadBitmap(url, width, height);
        }
    }

    /**
     * Returns null for an empty URL or a file that is missing or cannot be decoded; nothing is
     * downloaded here.
     */
    private Bitmap loadBitmap(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            String fileName = SecurityUtils.hexlify(SecurityUtils.md5(url.getBytes()));
            File file = new File(this.cacheDir, fileName);
            Bitmap bitmap;
            // Both sizes must be positive to downsample; zero or negative values decode the file
            // at full size.
            if (height > 0 && width > 0) {
                bitmap = decodeSampled(file, width, height);
            } else {
                bitmap = decodeFile(file);
            }

            if (bitmap != null) {
                long size = getBitmapSize(bitmap);
                System.out.println("bitmap size :" + size);
                // Only bitmaps under 20480 bytes are kept in memory. For example, a 64 by 64
                // ARGB_8888 image takes 64 * 64 * 4 = 16384 bytes and is cached, while an 80 by 80
                // one takes 25600 bytes and is not.
                if (size < 20480L) {
                    this.memoryCache.put(fileName, new WeakReference<>(bitmap));
                }
            }

            return bitmap;
        }
    }

    /**
     * Uses the most exact size the running API level offers: the allocation size from API 19, the
     * pixel byte count from API 14, and row bytes times height before that.
     */
    static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        } else {
            return Build.VERSION.SDK_INT >= 14 ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * Returns null if the file is missing, cannot be decoded, or any step throws.
     */
    public static Bitmap decodeSampled(File file, int width, int height) {
        if (!file.exists()) {
            return null;
        } else {
            FileInputStream boundsStream = null;
            FileInputStream fis = null;
            try {
                // The EXIF orientation is read first and used as a rotation in degrees after
                // decoding.
                int orientation = ExifReader.readFileOrientation(file);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                int inSimpleSize = 1;
                // The first pass reads only the image dimensions, without allocating pixels.
                opts.inJustDecodeBounds = true;
                boundsStream = new FileInputStream(file);
                BitmapFactory.decodeStream(boundsStream, null, opts);
                boundsStream.close();
                int midX = opts.outWidth;
                int midY = opts.outHeight;

                // double the sample size while the halved image still exceeds the requested size
                while (midX / 2 > width && midY / 2 > height) {
                    midX /= 2;
                    midY /= 2;
                    inSimpleSize *= 2;
                }

                // For a 1000 by 800 file and a 200 by 200 request, the loop halves once to 500 by
                // 400, then stops because 400 / 2 is not above 200, so decoding uses a sample size
                // of 2 and yields 500 by 400.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSimpleSize;
                fis = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
                if (bitmap == null) {
                    return null;
                }

                Matrix matrix = new Matrix();
                matrix.setRotate(orientation);
                // A rotated copy is made only for a nonzero orientation; the unrotated bitmap is
                // returned otherwise.
                if (orientation != 0) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                return bitmap;
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (boundsStream != null) {
                        boundsStream.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
        }
    }

    /**
     * Decodes at full size; returns null for a missing file, unreadable content, or any exception,
     * which is logged.
     */
    public static Bitmap decodeFile(File file) {
        if (!file.exists()) {
            return null;
        } else {
            FileInputStream in = null;

            Bitmap bitmap2;
            try {
                in = new FileInputStream(file);
                // The whole file is read into memory so the same bytes serve both the EXIF read
                // and the decode.
                byte[] content = SecurityUtils.inputStreamToByteArray(in);
                if (content != null) {
                    int orientation = ExifReader.readOrientation(content);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
                    bitmap2 = bitmap;
                    // A failed decode with a nonzero orientation skips the rotation and returns
                    // null.
                    if (orientation != 0 && bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(orientation);
                        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        bitmap2 = bitmap1;
                    }

                    return bitmap2;
                }

                bitmap2 = null;
            } catch (Exception e) {
                AlerterLog.logException(e);
                bitmap2 = null;
                return bitmap2;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        AlerterLog.logException(e);
                    }
                }

            }

            return bitmap2;
        }
    }

    /**
     * Locks on the class so concurrent first calls create only one instance; init is still needed
     * before use.
     */
    public static BitmapCache getInstance() {
        synchronized(BitmapCache.class) {
            if (instance == null) {
                instance = new BitmapCache();
            }
        }
        return instance;
    }

}
