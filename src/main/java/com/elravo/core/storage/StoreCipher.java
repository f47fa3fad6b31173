/*
 * Encrypts and decrypts store values with AES in CBC mode, using a 16-byte key taken from the md5
 * digest of the UDID text. Each encrypt call draws a new IV from a shared SecureRandom and puts it
 * first, so the same value seals differently each time. Decrypt splits those first 16 bytes back
 * off to use as the IV. A new Cipher is obtained on every call, so no cipher state carries over
 * between calls.
 */
package com.elravo.core.storage;

import com.elravo.core.security.SecurityUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC for the stores' values, keyed by the md5 of a store's UDID. The output is a fresh
 * random IV followed by the cipher text.
 */
final class StoreCipher {

    private static final int IV_SIZE = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    StoreCipher(String udid) {
        // String.valueOf turns a null udid into the text "null", so a null id still yields a key.
        // The md5 digest is 16 bytes, which selects AES-128.
        this.key = new SecretKeySpec(SecurityUtils.md5(String.valueOf(udid).getBytes(StandardCharsets.UTF_8)), "AES");
    }

    byte[] encrypt(String value) throws GeneralSecurityException {
        byte[] iv = new byte[IV_SIZE];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // copyOf fills the tail with zeros up to the full length, and the cipher text then
        // overwrites it. For example, a 5-byte value pads to one 16-byte block, giving 32 bytes of
        // output.
        byte[] out = Arrays.copyOf(iv, IV_SIZE + body.length);
        System.arraycopy(body, 0, out, IV_SIZE, body.length);
        return out;
    }

    /**
     * Throws when data is too short or was sealed under another key.
     */
    String decrypt(byte[] data) throws GeneralSecurityException {
        // Valid output is always at least 32 bytes: the IV plus one padded block. Anything of 16
        // bytes or less is rejected before the cipher is built.
        if (data == null || data.length <= IV_SIZE) {
            throw new GeneralSecurityException("no cipher text");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_SIZE));
        return new String(cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE), StandardCharsets.UTF_8);
    }
}
