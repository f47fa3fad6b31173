/*
 * Reads and writes whole text files. writeFile replaces a file with UTF-8 text, and readFile and
 * readAssetsFileAsString load a disk file or an asset fully through readAll. Failures come back as
 * false or null instead of exceptions.
 */
package com.elravo.sdk.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Text files on disk and in the app's assets. */
public class FileUtil {

    public static boolean writeFile(String path, String text) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent folders are created first; if that fails, nothing is written.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates an existing file, so its old content is replaced.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readFile(String path, String charset) {
        try (InputStream in = new FileInputStream(path)) {
            // An unknown charset name also gives null, because UnsupportedEncodingException is an
            // IOException.
            return readAll(in, charset);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isAssetsFileExist(Context ctx, String name) {
        // Opening the asset is the existence check, and try-with-resources closes the stream right
        // away.
        try (InputStream in = ctx.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readAssetsFileAsString(Context ctx, String name) {
        try (InputStream in = ctx.getAssets().open(name)) {
            return readAll(in, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Bytes are decoded only after the whole stream is read, so a multi-byte character split
        // across two 4096-byte reads stays whole.
        return out.toString(charset);
    }
}
