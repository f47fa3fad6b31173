/*
 * Hashes the UTF-8 bytes of text with the named digest and gives lowercase hex; any failure, null
 * text included, yields "".
 */
package com.elravo.sdk.base.utils;

import java.security.MessageDigest;

/** Digests as hex text. */
public class HashUtil {

    /** The hex digest (algorithm such as "MD5" or "SHA-256") of text's UTF-8 bytes; "" on error. */
    public static String calculateStrHash(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return hex(md.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Masking with 0xff stops negative bytes from sign-extending, so byte -1 gives "ff" and 10
     * gives "0a": two digits for every byte.
     */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
