/*
 * Keeps each string value in its own encrypted file inside a per-store folder, so keys can be
 * read, replaced or removed one at a time. Every operation first turns the key into a file path
 * through pathOf, then hands the disk work to the AutoSyncFile singleton. Values pass through a
 * StoreCipher built lazily on first use. Empty keys are turned away by all three methods before
 * any path is built.
 */
package com.elravo.core.storage;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.core.security.SecurityUtils;
import com.elravo.core.security.UDIDLib;

import java.io.File;

/**
 * One encrypted file a key under <files>/noah/file/, written through AutoSyncFile. The file name
 * is the md5 of game id and key; the content is sealed with a cipher keyed from getUDID.
 */
public class ExtFileStore implements Store {

    protected final Context context;

    private final String gameId;

    private final File dir;

    /**
     * Null until cipher() first runs, and after that reused for the life of this store.
     */
    private StoreCipher cipher;

    /**
     * @param external true to keep the files in the app's external files directory, false in its
     *                 internal one (also when no external storage is mounted)
     */
    public ExtFileStore(Context context, String gameId, String file, boolean external) {
        this.context = context;
        this.gameId = gameId;
        // getExternalFilesDir can return null when no external storage is available, so the check
        // below also covers that case.
        File root = external ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = context.getFilesDir();
        }
        this.dir = new File(new File(root, "noah"), file);
    }

    public String getUDID(Context context) {
        return UDIDLib.getDeviceId(context);
    }

    /**
     * Synchronized so that two threads calling it for the first time build only one cipher.
     * getUDID is read once, so if an override later answers differently, this instance does not
     * change.
     */
    private synchronized StoreCipher cipher() {
        if (cipher == null) {
            cipher = new StoreCipher(getUDID(context));
        }
        return cipher;
    }

    private String pathOf(String key) {
        // For example, gameId "g1" and key "token" hash the text "g1/token", and the hex digest
        // becomes the file name inside dir. getBytes uses the platform default charset.
        return new File(dir, SecurityUtils.hexlify(SecurityUtils.md5((gameId + "/" + key).getBytes()))).getPath();
    }

    @Override
    public String get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        byte[] data = AutoSyncFile.getInstance().readFile(pathOf(key));
        // An empty read is treated the same as a missing file, so a zero-length file reads as
        // absent and is not passed to decrypt.
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return cipher().decrypt(data);
        } catch (Exception e) {
            // A decrypt failure, such as data sealed under another device id, reads as absent
            // instead of throwing to the caller.
            return null;
        }
    }

    /**
     * A null value deletes the key. The write itself happens later on AutoSyncFile's queue.
     */
    @Override
    public boolean save(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (value == null) {
            return delete(key);
        }
        try {
            AutoSyncFile.getInstance().writeFile(pathOf(key), cipher().encrypt(value));
            // True means the encrypted write was handed to AutoSyncFile, not that it has reached
            // the disk.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean delete(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        AutoSyncFile.getInstance().deleteFile(pathOf(key));
        // Returns true for any non-empty key, whether or not a file existed for it.
        return true;
    }
}
