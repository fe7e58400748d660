/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode with PKCS5 padding, the cipher text
 * carried as Base64 without line breaks; both directions need the same key.
 */
package com.yy.mobile.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) over UTF-8 text; the cipher text travels as Base64.
 */
public class AesUtils {
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    public static String encrypt(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // The key is the string's UTF-8 bytes, so it must be 16, 24 or 32 bytes long or init
        // throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] out = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
        // PKCS5 padding always adds 1 to 16 bytes: 5 bytes of text encrypt to 16, and 16 bytes to
        // 32.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // A wrong key or altered text usually fails the padding check here and throws.
        byte[] out = cipher.doFinal(Base64.decode(src, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }
}
