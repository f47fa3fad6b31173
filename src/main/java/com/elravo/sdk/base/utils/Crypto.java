/*
 * Static helpers built on the platform's JCA providers: HMAC-SHA256 signing, the text a client
 * signature covers, AES-ECB encryption, random AES keys, block-wise RSA encryption and
 * SHA256withRSA checks. Every method except genAESKey throws on a bad key or bad input instead of
 * returning a fallback.
 */
package com.elravo.sdk.base.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signatures and encryption for the pay and log servers. Keys are Base64 text: AES keys of 16,
 * 24 or 32 bytes (other lengths are hashed to 16 with MD5), RSA public keys in X.509 form.
 */
public class Crypto {

    /** Hex HMAC-SHA256 of data under key. */
    public static String hmacSHA256Signature(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The HMAC key is the string's raw UTF-8 bytes. Unlike the AES and RSA keys, it is not
        // Base64-decoded.
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        return HashUtil.hex(mac.doFinal(data.getBytes("UTF-8")));
    }

    /** What X-Client-Sign signs: the method, the URL's path and query, and the body. */
    public static String getSignSrc(String method, String url, String body) throws Exception {
        URL u = new URL(url);
        // Example: a POST with path /pay/order, query id=3 and body {} signs
        // "POST/pay/order?id=3{}". The scheme and host are left out, and a null body adds nothing.
        String path = u.getPath() + (u.getQuery() != null ? "?" + u.getQuery() : "");
        return method.toUpperCase() + path + (body == null ? "" : body);
    }

    private static byte[] aesKey(String key) throws Exception {
        byte[] k = Base64.decode(key, Base64.DEFAULT);
        // Example: a 10-byte decoded key is replaced by its 16-byte MD5 digest, which gives
        // AES-128.
        if (k.length != 16 && k.length != 24 && k.length != 32) {
            k = MessageDigest.getInstance("MD5").digest(k);
        }
        return k;
    }

    public static byte[] aesEncrypt(byte[] data, String key) throws Exception {
        // PKCS5 padding always adds 1 to 16 bytes: 20 bytes in gives 32 out, and 16 bytes in also
        // gives 32.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"));
        return cipher.doFinal(data);
    }

    /** A fresh random 16-byte AES key, as Base64. */
    public static String genAESKey() {
        byte[] k = new byte[16];
        new SecureRandom().nextBytes(k);
        // NO_WRAP keeps the Base64 on one line; 16 bytes make 24 characters.
        return Base64.encodeToString(k, Base64.NO_WRAP);
    }

    private static PublicKey publicKey(String key) throws Exception {
        byte[] der = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /** RSA (PKCS#1 padding) over data in blocks that fit the key; Base64 of the blocks. */
    public static String rsaEncrypt(String data, String key) throws Exception {
        PublicKey pub = publicKey(key);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pub);
        // PKCS#1 padding takes 11 bytes per block. A 2048-bit key therefore takes 256 - 11 = 245
        // input bytes per block.
        int block = (((java.security.interfaces.RSAPublicKey) pub).getModulus().bitLength() + 7) / 8 - 11;
        byte[] in = data.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Example: 300 bytes under a 2048-bit key make blocks of 245 and 55 bytes, and 512 bytes
        // of output. Empty data gives "".
        for (int off = 0; off < in.length; off += block) {
            out.write(cipher.doFinal(in, off, Math.min(block, in.length - off)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Checks a Base64 SHA256withRSA signature of content. */
    public static boolean rsaVerify(byte[] content, String sign, String key) throws Exception {
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(publicKey(key));
        sig.update(content);
        // sign is Base64-decoded first, so malformed Base64 throws instead of returning false.
        return sig.verify(Base64.decode(sign, Base64.DEFAULT));
    }
}
