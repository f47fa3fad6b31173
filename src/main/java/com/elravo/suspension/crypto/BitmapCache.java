/*
 * Caches decoded bitmaps under the hex MD5 of their URL, in a weakly referenced memory map and,
 * when init finds a usable directory, as disk files with that same name. get looks in memory
 * first, then decodes the disk file, putting bitmaps under 20 KB back into memory. Downloads go
 * through DownloadQueue, which runs one DownloadTask at a time on a single worker thread and
 * starts the next task from the finishing task's callback. CacheLoadCallback fills memoryCache and
 * failedKeys after a download. init must run first, because queue and cacheDir are only set there.
 */
package com.elravo.suspension.crypto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;

import com.elravo.core.security.SecurityUtils;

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

/**
 * 用于管理Bitmap的缓存，
 * <ul>
 *  <li>1.从网络或磁盘获得的较小bitmap资源缓存到内存。</li>
 *  <li>2.磁盘缓存目录可用的情况下，缓存到磁盘</li>
 * </ul>
 */
public class BitmapCache {
    /**
     * Created lazily by getInstance under the class lock; with a private constructor, this is the
     * only instance.
     */
    private static BitmapCache instance;
    //弱引用内存缓存
    final LinkedHashMap<String, WeakReference<Bitmap>> memoryCache = new LinkedHashMap<>(15, 1.5f, true);
    //加载失败的url
    public final ArrayList<String> failedKeys = new ArrayList<String>();

    //是否支持磁盘缓存，磁盘缓存目录不可用的时候会置为false
    private boolean diskCacheEnabled = true;
    /**
     * Set once by init, so later init calls keep the first directory and queue.
     */
    private boolean initialized = false;
    //磁盘缓存目录
    private String cacheDir = null;
    //下载任务队列，只允许一个任务执行
    public DownloadQueue queue;

    private BitmapCache() {

    }

    public static BitmapCache getInstance() {
        synchronized (BitmapCache.class) {
            if (instance == null) {
                instance = new BitmapCache();
            }
        }
        return instance;
    }

    //获取bitmap占用的字节数
    static int getBitmapSize(Bitmap bitmap) {
        // Uses the most exact size the running API level offers, from allocation size down to row
        // bytes times height. For ARGB_8888, at 4 bytes a pixel, 70x70 gives 19600 bytes, under
        // the 20480 memory limit; 72x72 gives 20736 and is not cached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * @param filePath 要解析的图片文件
     * @return Bitmap 如果文件存在且解析成功返回bitmap对象，否则返回空
     */
    private static Bitmap decodeFile(File filePath) {
        // Reads the whole file into memory so the same bytes feed both ImageOrientation and the
        // decoder. A non-zero degree returns a filtered, rotated copy in place of the decoded
        // bitmap. Any exception gives null, and the finally block closes the stream on every path.
        Bitmap bitmap = null;
        if (!filePath.exists()) {
            return bitmap;
        }

        FileInputStream fs = null;
        try {
            fs = new FileInputStream(filePath);

            byte[] bytes = SecurityUtils.inputStreamToByteArray(fs);
            if (bytes != null) {
                int degree = ImageOrientation.getRotationDegree(bytes);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (degree != 0 && bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(degree);
                    Bitmap norBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    return norBitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;

    }

    /**
     * Builds the key the same way as loadFromDisk and DownloadTask.run, so the downloaded file,
     * its memory entry and this lookup all share one name.
     */
    public final Bitmap get(String url) {
        //从网络加载完毕之后，会将图片放入到缓存中，同时是用文件名作为缓存的key
        String filePath = SecurityUtils.hexlify(SecurityUtils.md5(url.getBytes()));
        WeakReference<Bitmap> weakBitmap = memoryCache.get(filePath);
        Bitmap bitmap = null;
        if (weakBitmap != null) {
            bitmap = weakBitmap.get();
        }
        if (bitmap == null) {
            //内存不命中，从磁盘缓存中读取
            bitmap = loadFromDisk(url);
        }
        return bitmap;
    }

    /**
     * Prefers the external cache dir and falls back to the internal one when the external one is
     * null, then nests "noah/<storeDir>" under it. If the directory can't be created, cacheDir
     * stays null and disk caching is turned off; the queue is built with these settings either
     * way.
     */
    public final synchronized void init(Context context, String storeDir) {
        if (initialized) {
            return;
        }
        File cacheFilesDir = context.getExternalCacheDir();
        if (null == cacheFilesDir) {
            cacheFilesDir = context.getCacheDir();
        }
        File f = new File(cacheFilesDir, "noah" + File.separator + storeDir);
        if (!f.exists()) {
            //如果不存在，则创建目录
            if (!f.mkdirs()) {
                //创建目录结构如果失败，表示磁盘无法支持
                f = null;
            }
        }
        if (f != null) {
            cacheDir = f.getAbsolutePath();
        }
        if (TextUtils.isEmpty(cacheDir)) {
            //如果磁盘缓存目录未创建成功，就不再支持磁盘缓存
            diskCacheEnabled = false;
        }

        queue = new DownloadQueue(cacheDir, diskCacheEnabled);
        initialized = true;
    }

    /**
     * Only bitmaps under 20 * 1024 bytes go into memory; larger ones are returned but decoded from
     * disk again on each get.
     */
    private Bitmap loadFromDisk(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        //从网络加载完毕之后，会将图片放入到缓存中，同时是用文件名作为缓存的key
        String fileKey = SecurityUtils.hexlify(SecurityUtils.md5(url.getBytes()));
        File bitmapFile = new File(this.cacheDir, fileKey);
        Bitmap bitmap = null;
        bitmap = decodeFile(bitmapFile);
        if (bitmap != null) {

            long bitmapSize = getBitmapSize(bitmap);
            System.out.println("bitmap size :" + bitmapSize);
            if (bitmapSize < 20 * 1024) {
                //如果小于20k的size，图片直接扔到缓存里面去
                memoryCache.put(fileKey, new WeakReference<>(bitmap));
            }
        }
        return bitmap;
    }

    /**
     * 下载并保存文件的任务
     */
    final static class DownloadTask implements Runnable {
        /**
         * Target directory for saved files, taken from DownloadQueue's cacheDir.
         */
        final private String dir;
        final private String url;
        final private boolean saveToDisk;
        final private OnBitmapLoaded callback;

        public DownloadTask(String dir, String url, boolean saveToDisk, OnBitmapLoaded callback) {
            this.dir = dir;
            this.url = url;
            this.saveToDisk = saveToDisk;
            this.callback = callback;
        }

        /**
         * If a file with this name already exists, no request is made. Otherwise the response
         * content type picks the format for re-encoding (JPEG, PNG or WEBP); any other type
         * returns null without decoding. Quality 100 is passed, which PNG ignores.
         */
        private Bitmap downloadBitmap(String url, String bitmapFileName) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            boolean needDownload = true;
            File outFile = new File(dir, bitmapFileName);

            if (outFile.exists()) {
                //文件已存在，不再下载
                needDownload = false;
            }

            Bitmap destBitmap = null;
            if (needDownload) {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    Bitmap.CompressFormat format;
                    URL object = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) object.openConnection();
                    con.setRequestMethod("GET");
                    // Allows 2 seconds to connect and 2 seconds for each read.
                    con.setConnectTimeout(2 * 1000);
                    con.setReadTimeout(2 * 1000);
                    inputStream = con.getInputStream();
                    String contentType = con.getContentType();
                    if (contentType.contains("image/jpeg")) {
                        format = Bitmap.CompressFormat.JPEG;
                    } else if (contentType.contains("image/png")) {
                        format = Bitmap.CompressFormat.PNG;
                    } else if (contentType.contains("image/webp")) {
                        format = Bitmap.CompressFormat.WEBP;
                    } else {
                        return null;
                    }

                    // The stream is fully decoded before any file is opened, so a failed decode
                    // writes nothing.
                    destBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (saveToDisk && destBitmap != null) {
                        outputStream = new FileOutputStream(outFile);
                        // A false result deletes the file so no partial image stays under the key.
                        if (!destBitmap.compress(format, 100, outputStream)) {
                            outFile.delete();
                        }
                        outputStream.flush();
                    }

                    return destBitmap;
                } catch (Exception e) {
                    SuspensionLog.logError(e);
                    // outputStream is non-null only after this task opened the file, so only that
                    // file is deleted.
                    if (outputStream != null) {
                        outFile.delete();
                    }
                    return null;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            //nothing to do
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            //nothing to do
                        }

                    }
                }
            }
            return null;
        }

        /**
         * Always reports through the callback, with success true only for a non-null bitmap; the
         * key passed on is the hex MD5 name, not the URL.
         */
        @Override
        public final void run() {
            String filename = SecurityUtils.hexlify(SecurityUtils.md5(url.getBytes()));
            Bitmap bitmap = downloadBitmap(url, filename);
            if (bitmap != null) {
                //图片下载成功
                callback.onBitmapLoaded(true, filename, bitmap);
            } else {
                //图片下载失败
                callback.onBitmapLoaded(false, filename, null);
            }
        }
    }

    /**
     * 当图片加载完成后的回调
     */
    public interface OnBitmapLoaded {
        /**
         * On failure success is false and bitmap is null; key is the file name derived from the
         * URL.
         */
        void onBitmapLoaded(boolean success, String key, Bitmap bitmap);
    }

    /**
     * Serializes downloads: pending holds waiting tasks, current is the task submitted to the
     * executor, and each finishing task polls and submits the next one itself.
     */
    public final static class DownloadQueue {
        //这里支持单个下载，排队下载策略，来防止并发下载
        final ExecutorService executor;
        final ArrayDeque<DownloadTask> pending;
        private final String cacheDir;
        private final boolean diskEnabled;
        /**
         * Null when idle; enqueue checks this to decide whether to start the new task at once.
         */
        DownloadTask current;

        public DownloadQueue(String cacheDir, boolean diskCacheEnabled) {
            this.pending = new ArrayDeque<DownloadTask>();
            this.executor = Executors.newSingleThreadExecutor();
            this.cacheDir = cacheDir;
            this.diskEnabled = diskCacheEnabled;
        }

        //队列中是否已有相同url的任务
        private boolean isPending(String url) {
            // Checks only waiting tasks; the running task has already been polled out, so a URL
            // that is downloading can be queued again.
            for (DownloadTask task : pending) {
                if (TextUtils.equals(task.url, url)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns false without queuing when the URL is already waiting. The wrapper calls the
         * caller's callback first, then polls the next task on this queue's lock, leaving current
         * null when nothing waits. Example: enqueue A starts A, enqueue B waits, A's callback
         * submits B, and B's callback sets current to null so the next enqueue starts at once.
         */
        public final synchronized boolean enqueue(final String url, final BitmapCache.OnBitmapLoaded callback) {
            if (isPending(url)) {
                return false;
            } else {
                pending.offer(new DownloadTask(cacheDir, url, diskEnabled, new OnBitmapLoaded() {
                    @Override
                    public final void onBitmapLoaded(boolean success, String filename, Bitmap bitmap) {
                        if (callback != null) {
                            callback.onBitmapLoaded(success, filename, bitmap);
                        }
                        //一个任务完成，取出下一个任务
                        synchronized (DownloadQueue.this) {
                            current = pending.poll();
                            if (current != null) {
                                executor.submit(current);
                            }
                        }
                    }
                }));
                // Runs under the same lock as the wrapper's poll, so a finishing task and a new
                // enqueue cannot both claim the idle slot.
                if (current == null) {
                    current = pending.poll();
                    if (current != null) {
                        executor.submit(current);
                    }
                }
            }
            return true;
        }
    }
}
