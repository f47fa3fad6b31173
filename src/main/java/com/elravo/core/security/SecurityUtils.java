/*
 * Static helpers. md5 gives the raw 16-byte digest, hexlify renders bytes as lower-case hex, and
 * inputStreamToByteArray drains a stream into memory.
 */
package com.elravo.core.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash and byte helpers shared by the stores, the image caches and the device id.
 */
public final class SecurityUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private SecurityUtils() {
    }

    public static byte[] md5(byte[] data) {
        try {
            // A fresh MessageDigest is made per call, so concurrent callers share no state.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this only wraps a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex, two characters a byte: {0x0f, 0xa0} gives "0fa0".
     */
    public static String hexlify(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift is needed because bytes are signed. 0xa0 is -96, >> 4 gives
            // -6, and & 0x0f turns that into 10, 'a'.
            out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Reads the stream to its end; the caller closes it. Returns null when the read fails.
     */
    public static byte[] inputStreamToByteArray(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Stops only at -1; a read of zero bytes just loops again.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Bytes read before the failure are discarded.
            return null;
        }
    }
}
