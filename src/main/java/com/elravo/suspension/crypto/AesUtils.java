/*
 * Decodes a hex string into bytes and decrypts them with AES in CBC mode with PKCS5 padding, using
 * the key's bytes as both key and IV; any failure is printed and the method returns null.
 */
package com.elravo.suspension.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils {
    public static String decrypt(String src, String enKey) {
        try {
            // hex string to bytes
            byte[] cipherText;
            if (src.length() <= 0) {
                cipherText = null;
            } else {
                cipherText = new byte[src.length() / 2];
                // Each pair of hex digits becomes one byte, e.g. "1f" gives 1*16+15 = 31; an odd
                // trailing digit is skipped, and a non-hex digit throws, so the method returns
                // null.
                for (int i = 0; i < src.length() / 2; i++) {
                    int high = Integer.parseInt(src.substring(i * 2, i * 2 + 1), 16);
                    int low = Integer.parseInt(src.substring(i * 2 + 1, i * 2 + 2), 16);
                    cipherText[i] = (byte) (high * 16 + low);
                }
            }
            IvParameterSpec iv = new IvParameterSpec(enKey.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(enKey.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] decrypted = cipher.doFinal(cipherText);
            return new String(decrypted);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
