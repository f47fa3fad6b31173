/*
 * Keeps an in-memory map of file contents in front of the disk: writeFile and deleteFile update
 * the map at once and queue the matching disk work, while readFile answers from the map when it
 * holds the path and otherwise reads the disk directly. The queued disk work runs in submission
 * order through SerialQueue, which hands one wrapped task at a time to a shared single-thread
 * executor. SyncTask performs the read, write or delete chosen by its type. The single instance
 * comes from getInstance, and its three file methods synchronize on that instance.
 */
package com.elravo.core.storage;

import android.text.TextUtils;

import com.elravo.core.logs.LoggingCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AutoSyncFile {

    /**
     * Runs submitted tasks one after another in submission order: each task is wrapped so that,
     * when it finishes or throws, the next queued wrapper is handed to the shared executor. active
     * holds the wrapper currently handed off, or null when the queue is idle.
     */
    static class SerialQueue implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        /**
         * When the queue is empty, active becomes null, so the next execute call restarts the
         * chain.
         */
        protected final synchronized void scheduleNext2() {
            if ((active = tasks.poll()) != null) {
                AutoSyncFile.executor.execute(active);
            }
        }

        public final synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public final void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext2();
                    }
                }
            });
            // Starts the chain only when idle; otherwise the running wrapper's finally block will
            // reach this task.
            if (active == null) {
                scheduleNext2();
            }
        }
    }

    /**
     * Performs one file operation on path, chosen by type; a read leaves its result in data for
     * the caller to pick up after run returns.
     */
    public static class SyncTask implements Runnable {

        public static final int TYPE_READ = 0;
        public static final int TYPE_WRITE = 1;
        public static final int TYPE_DELETE = 2;
        int type;
        byte[] data;
        String path;

        public SyncTask(int type, String path, byte[] data) {
            this.type = type;
            this.path = path;
            this.data = data;
        }

        /**
         * Returns the whole file, or null for an empty path, a missing file or any logged
         * exception; the buffer is sized from available() when the stream opens.
         */
        protected byte[] readFile(String filePath) {
            FileInputStream fis = null;
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            try {
                File f = new File(filePath);
                if (!f.exists()) {
                    return null;
                }
                fis = new FileInputStream(f);
                byte[] data = new byte[fis.available()];
                fis.read(data);
                return data;
            } catch (Exception e) {
                LoggingCore.logStacktrace(e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e1) {
                    LoggingCore.logStacktrace(e1);
                }
            }
            return null;
        }

        @Override
        public void run() {
            switch (type) {
                case TYPE_READ:
                    // data is overwritten with the read result, which may be null.
                    this.data = readFile(this.path);
                    break;

                case TYPE_WRITE:
                    // A write with no data or an empty path does nothing.
                    if (data == null || TextUtils.isEmpty(path)) {
                        break;
                    }
                    FileOutputStream fos = null;
                    try {
                        File f = new File(path);
                        // An existing file is removed and missing parent directories are created
                        // before a fresh file receives the full array.
                        if (f.exists()) {
                            f.delete();
                        }
                        File pF = f.getParentFile();
                        if (pF != null && !pF.exists()) {
                            pF.mkdirs();
                        }
                        f.createNewFile();
                        fos = new FileOutputStream(f);
                        fos.write(data);
                    } catch (Exception e) {
                        LoggingCore.logStacktrace(e);
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (Exception e1) {
                            LoggingCore.logStacktrace(e1);
                        }
                    }

                    break;

                case TYPE_DELETE:
                    // A missing file is not an error, and any exception during the delete is
                    // dropped without logging.
                    String path = this.path;
                    try {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                    break;

            }
        }
    }

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;

        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                executor.execute(mActive);
            }
        }
    }

    /**
     * Orders this instance's writes and deletes; they all end up on the static single-thread
     * executor below.
     */
    private final SerialQueue queue;
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static AutoSyncFile instance;
    /**
     * Maps a path to the latest contents this instance knows. Entries come only from writeFile and
     * deleteFile (a length-0 array for a delete); readFile never adds disk reads here.
     */
    HashMap<String, byte[]> cache = new HashMap<String, byte[]>();

    private AutoSyncFile() {
        super();
        queue = new SerialQueue();
    }

    /**
     * Creates the instance on the first call; the second null check inside the class lock keeps
     * concurrent first callers from building two instances.
     */
    public static AutoSyncFile getInstance() {
        if (instance == null) {
            synchronized (AutoSyncFile.class) {
                if (instance == null) {
                    instance = new AutoSyncFile();
                }
            }
        }
        return instance;
    }

    /**
     * The cache entry is replaced at once by an empty array; the file itself is deleted later,
     * when the queue reaches this task.
     */
    public synchronized void deleteFile(String path) {
        cache.put(path, new byte[0]);
        queue.execute(new SyncTask(SyncTask.TYPE_DELETE, path, null));
    }

    /**
     * A cached path answers without touching disk, so a write still waiting in the queue is
     * already visible. Otherwise the file is read on the caller's thread while this instance's
     * lock is held; a path that was never written and has no file yields a length-0 array, never
     * null.
     */
    public synchronized byte[] readFile(String path) {
        if (cache.containsKey(path)) {
            return cache.get(path);
        }
        byte[] data = new byte[0];
        SyncTask task = new SyncTask(SyncTask.TYPE_READ, path, data);
        task.run();
        return task.data != null ? task.data : data;
    }

    /**
     * The cache keeps the caller's array itself, so later changes to that array show up in
     * readFile and in the queued write.
     */
    public synchronized void writeFile(String path, byte[] data) {
        cache.put(path, data);
        queue.execute(new SyncTask(SyncTask.TYPE_WRITE, path, data));
    }
}
